/*
 * Shows a wait message over the shared background; tick starts the next mission only after that
 * message has been painted once.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends GameTask {

    private BattleScreen2 game;

    private final Font font;

    private int centerX;

    private int centerY;

    private boolean ready;

    public LoadingScreen() {
        this.game = BattleScreen2.getInstance();
        this.font = Font.getFont(64, 1, 8);
    }

    public final void onAttach() {
        this.centerX = host.gameWidth / 2;
        this.centerY = host.gameHeight / 2;
    }

    public final void onDetach() {}

    public final void paint(Graphics g) {
        g.drawImage(this.game.backgroundImage, this.centerX, this.centerY, 3);
        g.setColor(16765568);
        g.setFont(this.font);
        g.drawString("Ждите...", this.centerX, this.centerY, 33);
        // ready is set only here and never cleared in this class, so every tick after the first
        // paint calls nextMission.
        this.ready = true;
    }

    public final void update(int key) {}

    public final void tick() {
        if (this.ready)
            this.game.nextMission();
    }
}
