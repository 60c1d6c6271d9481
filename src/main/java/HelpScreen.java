/*
 * Shows the shared hint text as a word-wrapped page that scrolls by line or by page, then returns
 * to whichever screen opened it. The text is wrapped once in onAttach, update moves scrollTop, and
 * paint draws only the lines from scrollTop onward.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends GameTask {
	private final BattleScreen2 resources = BattleScreen2.getInstance();
	private String[] lines;
	private int scrollTop;
	private int visibleLines;
	private int firstLineY;
	private static final Font FONT = Font.getFont(64, 1, 8);
	private int offsetX;

	public final void onAttach() {
		this.lines = TextWrapper.wrapText(this.resources.hint, FONT, super.host.gameWidth - 10);
		this.scrollTop = 0;
		this.offsetX = 0;
		// Example: a 208-pixel-high screen of width 176 with a 15-pixel font gives (208 - 50 - 20)
		// / 15 = 9 visible lines.
		this.firstLineY = super.host.gameWidth >= 176 ? 50 : 45;
		this.visibleLines = (super.host.gameHeight - this.firstLineY - 20) / FONT.getHeight();
	}
	
	public final void onDetach() {
		super.host = null;
	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(this.resources.backgroundImage, 0, 0, 20);
		graphics.setFont(FONT);
		graphics.setColor(16765568);
		this.drawLines(graphics);
		// The prompt appears only once the last wrapped line is on screen; otherwise the arrow
		// pair shows there is more below.
		if (this.scrollTop + this.visibleLines >= this.lines.length) {
			graphics.drawString("Нажмите кнопку", super.host.gameWidth / 2, super.host.gameHeight, 33);
		} else {
			int triangleX = super.host.gameWidth / 2;
			int triangleY = super.host.gameHeight - FONT.getHeight() + 2;
			graphics.fillTriangle(triangleX + 1, triangleY, triangleX + 12, triangleY, triangleX + 6, triangleY + 6);
			graphics.fillTriangle(triangleX - 1, triangleY + 6, triangleX - 12, triangleY + 6, triangleX - 6, triangleY);
		}

	}

	public final void update(int keyCode) {
		if (keyCode != 50 && keyCode != super.host.keyUp) {
			if (keyCode == 56 || keyCode == super.host.keyDown) {
				// scrollTop stops at lines.length - visibleLines, so the final page stays full.
				if (this.scrollTop < this.lines.length - this.visibleLines) {
					++this.scrollTop;
				}

				return;
			}

			if (keyCode == 53 || super.host.getGameAction(keyCode) == 8) {
				// Example with 20 lines and 8 visible: FIRE moves 0 to 8, then 8 to 12 because 16
				// would pass 12, then at 12 leaves the screen.
				if (this.scrollTop >= this.lines.length - this.visibleLines) {
					this.navigateBack();
				} else {
					if (this.scrollTop + this.visibleLines <= this.lines.length - this.visibleLines) {
						this.scrollTop += this.visibleLines;
					} else {
						this.scrollTop = this.lines.length - this.visibleLines;
					}

					return;
				}
			}

		} else {
			// Up never goes below zero.
			this.scrollTop = this.scrollTop > 0 ? this.scrollTop - 1 : 0;
		}
	}

	private void drawLines(Graphics graphics) {
		int x = this.offsetX + super.host.gameWidth / 2;
		int lineHeight = FONT.getHeight();
		int y = this.firstLineY;

		for (int i = this.scrollTop; i < this.scrollTop + this.visibleLines && i < this.lines.length; ++i) {
			graphics.drawString(this.lines[i], x, y, 17);
			y += lineHeight;
		}

	}

	public final void tick() {
	}
	
	private void navigateBack() {
		// Callers 1 and 2 clear helpCaller before switching, but caller 0 leaves it as it is; any
		// other value changes nothing.
		if (this.resources.helpCaller == 1) {
			this.resources.helpCaller = 0;
			this.state = 6;
		} else if (this.resources.helpCaller == 0) {
			this.state = 15;
		} else if (this.resources.helpCaller == 2) {
			this.resources.helpCaller = 0;
			this.state = 11;
		}

	}
}
