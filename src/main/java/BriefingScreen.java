import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling mission briefing shown before a round. Fire pages through the text, and fire on the
 * last page sets state 2.
 */
public final class BriefingScreen extends GameTask {
	private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private BattleScreen2 game;
	private Image background;
	private String[] lines;
	private int scrollPos;
	private int maxScroll;
	private boolean whistlePlayed;
	// Layout coordinates
	private int textX, textY, linesPerPage;

	public BriefingScreen() {
		super();
		this.game = BattleScreen2.getInstance();
	}

	@Override
	public void onAttach() {
		this.whistlePlayed = false;

		// Layout parameters (figure out variant: small vs large)
		String bg;
		int offsetX, extraX, startY, bottomY;
		// Screens narrower than 176 pixels use the 132x176 artwork and a 100-pixel text area.
		// Wider ones use 176x208 and 115 pixels.
		if (super.host.gameWidth < 176) {
			// Small screen layout
			bg = "/images/132x176/briefing.png";
			offsetX = 16;
			extraX = 8;
			startY = 40;
			bottomY = startY + 100;
		} else {
			// Large screen layout
			bg = "/images/176x208/briefing.png";
			offsetX = 24;
			extraX = 12;
			startY = 55;
			bottomY = startY + 115;
		}
		// Horizontal center calculation
		textX = (super.host.gameWidth + offsetX - extraX) / 2;
		// On a 132-wide screen the text centre is (132 + 16 - 8) / 2 = 70 and the wrap width is
		// 132 - 16 - 8 = 108. That leaves a 16-pixel left margin and an 8-pixel right margin.
		int maxW = super.host.gameWidth - offsetX - extraX;

		// Load background image
		this.background = Scene3D.loadImage(bg);

		// Prepare for text display
		textY = startY;
		// With a 12-pixel font the small layout fits 100 / 12 = 8 lines.
		linesPerPage = (bottomY - startY) / FONT.getHeight();
		this.lines = TextWrapper.wrapText(game.battleScreen.title, FONT, maxW);
		scrollPos = 0;
		// Negative when the text fits on one page. Paint then shows the key prompt at once, and
		// the first fire press moves on.
		maxScroll = this.lines.length - this.linesPerPage;
	}

	@Override
	public void onDetach() {
		// Prepare score boards and timer for the next round
		ScoreBoard.getInstance().clearCounters();
		// Both timers take the same instant so they start the round in step. clearCounters keeps
		// totalScore, so only the round counters are zeroed.
		long now = System.currentTimeMillis();
		game.battleScreen.startTime = now;
		game.gameTimer.startTime = now;
	}

	@Override
	public void paint(Graphics graphics) {
		// Draw dialog background
		graphics.drawImage(background, super.host.gameWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

		// Set text color and font
		graphics.setColor(0xffd280);
		graphics.setFont(FONT);

		// Draw visible lines
		drawLines(graphics);

		// If more text remains to scroll
		if (scrollPos < maxScroll) {
			// Draw scroll arrows at the bottom center
			int centerX = super.host.gameWidth / 2;
			int bottomY = super.host.gameHeight - FONT.getHeight() + 2;

			// Down and up arrows for scroll indication
			graphics.fillTriangle(centerX + 1, bottomY, centerX + 12, bottomY, centerX + 6, bottomY + 6);
			graphics.fillTriangle(centerX - 1, bottomY + 6, centerX - 12, bottomY + 6, centerX - 6, bottomY);
		} else {
			// No more text to show, prompt to press any key
			graphics.drawString("Нажмите кнопку", super.host.gameWidth / 2, super.host.gameHeight,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	@Override
	public void update(int keyCode) {
		// Map key code to a game action
		int action = super.host.getGameAction(keyCode);

		// Key 5 or fire: page down or advance to next state
		if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
			// Page forward but never past the last full page. Only a press made on the last page
			// leaves the screen.
			if (scrollPos < maxScroll) {
				// Advance by linesPerPage, clamped to maxScroll
				scrollPos = Math.min(scrollPos + linesPerPage, maxScroll);
			} else {
				// At end: move to next game state
				state = 2;
			}
			return;
		}

		// Scroll up: Number key 2 or Up arrow
		if (keyCode == Canvas.KEY_NUM2 || keyCode == super.host.keyUp) {
			if (scrollPos > 0) {
				scrollPos--;
			}
			return;
		}

		// Scroll down: Number key 8 or Down arrow
		if (keyCode == Canvas.KEY_NUM8 || keyCode == super.host.keyDown) {
			if (scrollPos < maxScroll) {
				scrollPos++;
			}
		}
	}

	@Override
	public void tick() {
		// Play whistle sound once per attach
		if (!this.whistlePlayed) {
			// whistlePlayed is reset in onAttach, so the sound plays once each time the screen is
			// shown.
			this.game.soundPlayer.play("/audio/whistle.amr");
			whistlePlayed = true;
		}
	}

	private void drawLines(Graphics g) {
		final int height = FONT.getHeight();
		int y = textY;
		int endLine = Math.min(scrollPos+linesPerPage, lines.length);
		for(int i = scrollPos; i < endLine; i++) {
			g.drawString(lines[i], textX, y, Graphics.TOP | Graphics.HCENTER);
			y += height;
		}
	}
}
