/*
 * Shows a full-screen image sequence chosen by the game's phase. Phase 1 gets two splash images,
 * phase 2 a game-over image with status text and results, and other phases a fireworks image, with
 * score and a prompt in phase 3. onAttach picks the image list and loads the first entry. Key
 * presses, and in phase 1 a 3-second timeout in tick, step through the list via advanceImage,
 * which changes the task state once the list is exhausted.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndScreen extends GameTask {

  private int imageIndex;
  /**
   * Static, so it holds whichever list the latest onAttach chose.
   */
  private static String[] imagePaths;
  private static final String[] splashImages176 = {"/images/176x208/MASYAKA.png", "/images/176x208/splash.png"};
  private static final String[] splashImages132 = {"/images/132x176/logo.png", "/images/132x176/splash.png"};
  private static final String[] gameOverImages176 = {"/images/176x208/gameover.png"};
  private static final String[] gameOverImages132 = {"/images/132x176/gameover.png"};
  private static final String[] fireworkImages = {"/images/fireworks.png"};
  private Image image;
  /**
   * Time of the last key press or automatic advance; tick measures the 3-second timeout from it.
   */
  private long lastInputTime;
  private int textX;
  private int textY;
  private static final Font textFont = BattleScreen2.smallFont;
  private static final Font titleFont = Font.getFont(0x0040, 1, 16);
  private BattleScreen2 game = BattleScreen2.getInstance();
  private ScoreBoard scoreboard = ScoreBoard.getInstance();

  public final void onAttach() {
    lastInputTime = System.currentTimeMillis();

    if (game.phase == 1) {
      if (host.gameWidth >= 176) {
        imagePaths = splashImages176;
      } else {
        imagePaths = splashImages132;
      }
    } else if (game.phase == 2) {
      if (host.gameWidth >= 176) {
        imagePaths = gameOverImages176;
      } else {
        imagePaths = gameOverImages132;
      }
    } else {
      imagePaths = fireworkImages;
    }

    textX = 5;
    textY = 30;
    // advanceImage increments before loading, so starting at -1 loads index 0.
    imageIndex = -1;
    advanceImage();
  }

  public final void onDetach() {
  }

  public final void paint(Graphics g) {

    if (image != null) {
      // White backdrop behind splash images, black in other phases.
      g.setColor(game.phase == 1 ? 0xFFFFFF : 0);
      g.fillRect(0, 0, host.gameWidth, host.gameHeight);
      // Anchor 3 (HCENTER|VCENTER) centres the image both ways on the screen.
      g.drawImage(image, host.gameWidth / 2, host.gameHeight / 2, 3);

      if (game.phase == 2) {
        g.setColor(0xFFFFFF);
        game.paintBackground(g, 0x55000000);

        g.setFont(titleFont);
        g.setColor(0xFFD280);
        // Title centred at the top (anchor 17 = HCENTER|TOP).
        g.drawString("\u041A\u043E\u043D\u0435\u0446 \u0438\u0433\u0440\u044B", host.gameWidth / 2, 2, 17);

        g.setFont(textFont);
        g.setColor(0xFF0000);
        g.drawString(game.statusMessage, textX, textY, 20);

        g.setColor(0xFFFFFF);
        scoreboard.drawResults(g, false);

      } else if (game.phase == 3) {
        game.drawVictory(g, true);

        g.setColor(0xFFFFFF);
        g.setFont(textFont);
        g.drawString("\u0421\u0447\u0451\u0442:" + scoreboard.totalScore, 2, host.gameHeight / 2, 20);

        g.setFont(titleFont);
        // The second line sits one title-font height plus 2 pixels below the score line.
        g.drawString("\u0412\u044B \u0432\u044B\u0439\u0433\u0440\u0430\u043B\u0438!", 2, host.gameHeight / 2 + titleFont.getHeight() + 2, 20);

        g.setFont(textFont);
        // Anchor 36 (BOTTOM|LEFT) at gameHeight puts the prompt on the bottom edge.
        g.drawString("\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u043A\u043D\u043E\u043F\u043A\u0443", 3, host.gameHeight, 36);
      }
    }
  }

  public final void update(int key) {
    // Accepts the '5' key code (53) or the FIRE game action.
    if (key == 53 || host.getGameAction(key) == 8) {
      lastInputTime = System.currentTimeMillis();

      // In phase 3 a press sets the final hint, records caller 2, switches the task state to 14
      // and returns the game to phase 1 without touching the image list.
      if (game.phase == 3) {
        game.hint = "\u0412\u044B \u0441\u0434\u0435\u043B\u0430\u043B\u0438 \u044D\u0442\u043E. \u0412\u044B \u0437\u0430\u043A\u043E\u043D\u0447\u0438\u043B\u0438 \u0432\u0441\u0435 \u043C\u0438\u0441\u0441\u0438\u0438. \u041E\u0442 \u0440\u0443\u043B\u0435\u0432\u043E\u0433\u043E \u0412\u044B \u0441\u0434\u0435\u043B\u0430\u043B\u0438 \u0432\u0430\u0448 \u043F\u0443\u0442\u044C \u043A \u0410\u0434\u043C\u0438\u0440\u0430\u043B\u0443. \u0412\u0440\u0430\u0433 \u043D\u0430\u043A\u043E\u043D\u0435\u0446 \u0442\u043E \u043F\u043E\u0431\u0435\u0436\u0434\u0435\u043D.";
        game.helpCaller = 2;
        state = 14;
        game.phase = 1;
        return;
      }

      advanceImage();
    }
  }

  public final void tick() {
    // Splash images advance on their own every 3 seconds
    if (System.currentTimeMillis() - lastInputTime > 3000L) {
      // The timestamp is reset in every phase, but only phase 1 auto-advances, so each splash
      // image stays about 3 seconds.
      lastInputTime = System.currentTimeMillis();

      if (game.phase == 1) {
        advanceImage();
      }
    }
  }

  private void advanceImage() {
    imageIndex++;

    if (imageIndex < imagePaths.length) {
      try {
        // A failed load keeps the previous image, or null, in which case paint draws nothing.
        image = Scene3D.loadImage(imagePaths[imageIndex]);
      } catch (RuntimeException ex) {
      }

    } else {
      image = null;
      // Zeroing menuSelection makes the next RadarMenu open on its first item, since its onAttach
      // reads this field.
      game.menuSelection = 0;
      state = 15;
    }
  }
}
