/*
 * Draws the victory screen each frame: the game's victory backdrop, a large centred title and the
 * score table. FIRE or key 5 sets state 4, and no other input is handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class VictoryScreen extends GameTask {
	private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	private BattleScreen2 game;
	private ScoreBoard scoreBoard;

	public VictoryScreen() {
		super();
		this.game = BattleScreen2.getInstance();
		this.scoreBoard = ScoreBoard.getInstance();
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void paint(Graphics graphics) {
		game.drawVictory(graphics, false);
    	graphics.setColor(0xffd280);
        graphics.setFont(FONT);
    	graphics.drawString("Победа", super.host.gameWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
    	graphics.setFont(BattleScreen2.smallFont);
    	// Passing true keeps the count-up running, advancing one step per paint instead of jumping
    	// to the final values.
    	scoreBoard.drawResults(graphics, true);
	}

	@Override
	public void update(int keyCode) {
		int action = super.host.getGameAction(keyCode);

		// Key 5 or fire: advance to next state
		if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
			state = 4;
		}
	}

	@Override
	public void tick() {
	}
}
