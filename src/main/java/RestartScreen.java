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
	public void initialize() {
		this.submitScore();
		
		while(game.gameState.entities.size() > 0) {
			SceneObject obj = (SceneObject) game.gameState.entities.get(game.gameState.entityOrder.elementAt(0));
			game.gameState.entityOrder.removeElementAt(0);
			((Group)game.gameState.sceneGroup).removeChild(obj.node);
			game.gameState.entities.remove(""+obj.nodeId);
		}
		
		game.gameState.timeLeft = 1000;
		game.attempts = 0;
		game.gameState.hitCount = 0;
		game.gameState.paused = false;
		
		if(game.initialAmmo == 7)
			game.phase = 2;
		else if(game.initialAmmo == 1)
			game.phase = 3;

    	state = 11;
	}
	
	private void submitScore() {
        game.resetTorpedoes();
        HighScoreTable hst = new HighScoreTable("hsl", 1);
        int scores;

        if ((scores = ScoreBoard.getInstance().totalScore) > hst.lastScore) {
            hst.addScore(" ", scores);
        }
	}
}
