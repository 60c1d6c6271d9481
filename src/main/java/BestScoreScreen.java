/*
 * Shows the results screen. On attach it reads the stored score from the one-row table in record
 * store "hsl" and loads the bar image. Paint draws the shared background, the current total (only
 * when it is positive), the stored score and a back label, and update leaves on the back inputs.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BestScoreScreen extends GameTask {
    private BattleScreen2 game = BattleScreen2.getInstance();

    private ScoreBoard score = ScoreBoard.getInstance();

    private Image backgroundImage;

    private int bestScore;

    public final void tick() {}

    public final void onAttach() {
        // Takes the table's lastScore field: the score passed to the latest addScore, or 0 after a
        // reset.
        bestScore = (new HighScoreTable("hsl", 1)).lastScore;
        backgroundImage = Scene3D.loadImage("/images/50pixbar.png");
    }

    public final void onDetach() {
        backgroundImage = null;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, host.gameWidth, host.gameHeight);
        g.setColor(16765568);
        g.setFont(Font.getFont(64, 1, 0));
        g.drawImage(game.backgroundImage, 0, 0, 20);
        g.drawString("--Best Results--", host.gameWidth / 2, 50, 17);
        g.	setColor(16711680);
        if(score.totalScore > 0)
            g.drawString("Счёт:" + score.totalScore, host.gameWidth / 2, 65, 17);
        g.setColor(16765568);
        g.drawString("Лучший счёт:" + bestScore, host.gameWidth / 2, 85, 17);
        g.setFont(Font.getFont(64, 1, 8));
        g.setColor(16765568);
        // Anchor 40 is BOTTOM|RIGHT, so the bar sits flush with the lower right corner.
        g.drawImage(backgroundImage, host.gameWidth, host.gameHeight, 40);
        g.drawString("Назад", host.gameWidth - 32, host.gameHeight - 4, 33);
    }

    public final void update(int key) {
        // The right soft key, the FIRE game action or the 5 key all request state 15.
        if (
                key == host.keySoftRight ||
                        host.getGameAction(key) == 8 ||
                        key == 53)
            state = 15;
    }
}
