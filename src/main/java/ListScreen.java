/*
 * Shows an end-of-mission text page on a black background. onAttach wraps the battle screen's
 * message to the screen width minus 10 and works out the page size. paint draws an icon group
 * chosen by mission number, then the visible lines. update scrolls, and on the last page FIRE sets
 * the inherited state to 5. onAttach must run before paint or update, since both use the lines and
 * page size it sets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListScreen extends GameTask {
	private BattleScreen2 game;
	private int scroll;
	private String[] lines;
	private final Font font;
	private int centerX;
	/**
	 * This is the index of the first line of the last page. It is negative when all the text fits
	 * on one page, so the prompt shows at once and FIRE ends the screen.
	 */
	private int maxScroll;
	private int linesPerPage;
	
	public ListScreen() {
		super();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.game = BattleScreen2.getInstance();
	}

	@Override
	public void onAttach() {
		centerX = super.host.gameWidth / 2;
		
        game.scoreTorpedoesLeft();
        lines = TextWrapper.wrapText(game.battleScreen.message, font, super.host.gameWidth-10);
		// Prepare for text display
		int startY, bottomY;
		if (super.host.gameWidth < 176) {
			// Small screen layout
			startY = 40;
			bottomY = startY + 100;
		} else {
			// Large screen layout
			startY = 55;
			bottomY = startY + 115;
		}

		// For example, a large screen with a 13-pixel font fits 115 / 13 = 8 lines, and 20 wrapped
		// lines then give maxScroll 12.
		linesPerPage = (bottomY - startY) / font.getHeight();
		
		maxScroll = lines.length - linesPerPage;
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void paint(Graphics graphics) {
    	graphics.setColor(0x0);
    	graphics.fillRect(0, 0, super.host.gameWidth, super.host.gameHeight);
    	
    	// Missions 2 and 3 share a layout, as do 4 and 5, and any other number draws no icons.
    	switch(game.missionNumber) {
    		case 1: drawShortIcons(graphics); break;
    		case 2: drawMidIcons(graphics); break;
    		case 3: drawMidIcons(graphics); break;
    		case 4: drawWideIcons(graphics); break;
    		case 5: drawWideIcons(graphics); break;
    		case 6: drawSquare(graphics); break;
    		case 7: drawCross(graphics); break;
    	}

		// Set text color
		graphics.setColor(0xffd280);
		graphics.setFont(font);

		// Draw visible lines
		drawLines(graphics);

		// If more text remains to scroll
		if (scroll < maxScroll) {
			// Draw scroll arrows at the bottom center
			int cx = super.host.gameWidth / 2;
			int by = super.host.gameHeight - font.getHeight() + 2;

			// Down and up arrows for scroll indication
			graphics.fillTriangle(cx + 1, by, cx + 12, by, cx + 6, by + 6);
			graphics.fillTriangle(cx - 1, by + 6, cx - 12, by + 6, cx - 6, by);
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
			// lines.length - linesPerPage equals maxScroll. From scroll 8 with 8 lines per page,
			// FIRE moves to min(16, 12) = 12, and the next FIRE sets state 5.
			if (scroll >= (lines.length-linesPerPage)) {
				// At end: move to next game state
				state = 5;
			} else {
				// Advance by linesPerPage, clamped to maxScroll
				scroll = Math.min(scroll + linesPerPage, lines.length-linesPerPage);
			}
			return;
		}

		// Scroll up: Number key 2 or Up arrow
		if (keyCode == Canvas.KEY_NUM2 || keyCode == super.host.keyUp) {
			scroll = (scroll > 0) ? scroll - 1 : 0;
			return;
		}

		// Scroll down: Number key 8 or Down arrow
		if (keyCode == Canvas.KEY_NUM8 || keyCode == super.host.keyDown) {
			if (scroll < (lines.length-linesPerPage)) {
				scroll++;
			}
		}
	}

	@Override
	public void tick() {
	}

	private void drawLines(Graphics g) {
		final int height = font.getHeight();
		// Text starts at a fixed y of 60 or 55, independent of startY in onAttach. The loop stops
		// at the page end or the last line, whichever comes first.
		int y = super.host.gameWidth >= 176 ? 60 : 55;
		for(int i = scroll; i < scroll+linesPerPage && i < lines.length; i++) {
			g.drawString(lines[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
			y += height;
		}
	}
	
	/**
	 * Draws a 20-pixel disc centred on centerX with a 10-pixel black disc in its middle, giving a
	 * ring whose top is at y.
	 */
	private void drawIcon(Graphics g, int y, int color) {
		g.setColor(color);
		g.fillRoundRect(centerX-10, y, 20, 20, 20, 20);
		g.setColor(0x0);
		g.fillRoundRect(centerX-5, y+5, 10, 10, 10, 10);
	}
	
	/**
	 * Draws a 60-pixel-wide bar centred on centerX, and the parameter named width sets its height.
	 */
	private void drawBar(Graphics g, int startY, int color, int width) {
		g.setColor(color);
		g.fillRect(centerX-30, startY, 60, width);
	}
	
	private void drawCross(Graphics g) {
		int craterColor = 0xfede01;
		
    	g.setColor(0xffffff);
		// These six one-pixel lines form two diagonal strokes, each three lines thick, crossing in
		// an X near the top of the screen.
		g.drawLine(centerX-4, 1, centerX+6, 11);
		g.drawLine(centerX-5, 2, centerX+5, 12);
		g.drawLine(centerX-6, 3, centerX+4, 13);
		g.drawLine(centerX-4, 13, centerX+6, 3);
		g.drawLine(centerX-5, 12, centerX+5, 2);
		g.drawLine(centerX-6, 11, centerX+4, 1);
		
		drawIcon(g, 17, craterColor);
		
		drawBar(g, 32, craterColor, 5);
		
		drawBar(g, 39, craterColor, 15);
	}
	
	private void drawSquare(Graphics g) {
		int craterColor = 0xfede01;
		
		g.setColor(0xff0000);
		g.fillRect(centerX-5, 2, 11, 11);
		
		drawIcon(g, 15, craterColor);
		
		drawBar(g, 30, craterColor, 15);
	}
	
	private void drawWideIcons(Graphics g) {
		int craterColor = 0xfede01;
		
		drawIcon(g, 5, craterColor);
		
		drawBar(g, 20, craterColor, 5);
		drawBar(g, 27, craterColor, 5);
		drawBar(g, 34, craterColor, 5);
		drawBar(g, 41, craterColor, 5);
	}
	
	private void drawMidIcons(Graphics g) {
		int craterColor = 0xfede01;
		
		drawIcon(g, 5, craterColor);
		
		drawBar(g, 19, craterColor, 6);
		drawBar(g, 27, craterColor, 3);
		drawBar(g, 32, craterColor, 6);		
	}
	
	private void drawShortIcons(Graphics g) {
		int craterColor = 0xfede01;
		
		drawIcon(g, 5, craterColor);
		
		drawBar(g, 19, craterColor, 6);
	}
}
