/*
 * Resets a finished battle in one tick. It submits the score, removes every scene object, clears
 * the battle and mission counters, picks the next phase from the screen id, and then sets state
 * 11.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;

public final class RestartScreen extends GameTask {
	private BattleScreen2 game;
	
	public RestartScreen() {
		super();
		this.game = BattleScreen2.getInstance();
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void paint(Graphics graphics) {
	}

	@Override
	public void update(int keyCode) {
	}

	@Override
	public void tick() {
		this.submitScore();
		
		// Objects are removed in objectIds order, detaching each node from the water world and
		// dropping its map entry, keyed by nodeId as a string.
		while(game.battleScreen.objects.size() > 0) {
			SceneObject obj = (SceneObject) game.battleScreen.objects.get(game.battleScreen.objectIds.elementAt(0));
			game.battleScreen.objectIds.removeElementAt(0);
			((Group)game.battleScreen.waterWorld).removeChild(obj.node);
			game.battleScreen.objects.remove(""+obj.nodeId);
		}
		
		game.battleScreen.shakeStep = 1000;
		game.missionNumber = 0;
		game.battleScreen.shipsGone = 0;
		game.battleScreen.paused = false;
		
		if(game.screenId == 7)
			game.phase = 2;
		else if(game.screenId == 1)
			game.phase = 3;

    	state = 11;
	}
	
	private void submitScore() {
        game.scoreTorpedoesLeft();
        HighScoreTable hst = new HighScoreTable("hsl", 1);
        int scores;

        // Only a total above lastScore is added to the table.
        if ((scores = ScoreBoard.getInstance().totalScore) > hst.lastScore) {
            hst.addScore(" ", scores);
        }
	}
}
