/*
 * Hosts the game's screens on a full-screen canvas centred in the display, and runs the loop that
 * swaps one screen object for another. Screens get key events and paint calls through this class,
 * which draws them inside a clamped, centred game area. Screen changes are driven by state values
 * that the current screen returns and by requests stored in the shared BattleScreen2 instance.
 * Direction keys are also tracked as held, so presses can be sent again while a key is down.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    private BattleScreen2 gameState = BattleScreen2.getInstance();
    private GameMidlet midlet;
    private Display display;
    public static boolean vibrationEnabled = true;
    private int startupStage;
    private GameTask currentScreen;
    public int gameWidth;
    public int gameHeight;
    private int offsetX;
    private int offsetY;
    private int gcCounter;
    public int keyUp;
    public int keyDown;
    public int keySoftLeft;
    public int keySoftRight;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private int tickCounter = 0;
    private int keyPollCounter = 0;
    private long leftPressedTime;
    private long rightPressedTime;
    private long upPressedTime;
    private long downPressedTime;
    private boolean firstPaint = true;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        // Raw key codes differ between handset families
        if (Device.isSony75Family) {
            keySoftRight = -0x04;
            keySoftLeft = -0x01;
            keyUp = -0x3b;
            keyDown = -0x3c;
        } else {
            keySoftRight = -0x07;
            keySoftLeft = -0x06;
            keyUp = -0x01;
            keyDown = -0x02;
        }
        setFullScreenMode(true);
        int width = getWidth();
        // On Nokia 66x devices the height is fixed at 208 rather than measured, so the vertical
        // offset there is 0.
        int height = gameHeight = Device.isNokia66x ? 208 : getHeight();
        // The game area is clamped to 128..176 wide and 160..220 high and centred, e.g. a 240x320
        // screen gives 176x220 with offsets 32 and 50.
        gameWidth = Math.min(176, Math.max(128, width));
        gameHeight = Device.isNokia66x ? 208 : Math.min(220, Math.max(160, height));
        offsetX = (width - gameWidth) / 2;
        offsetY = (height - gameHeight) / 2;
        // The clamped size is copied into static BattleScreen2 fields before any screen is built,
        // so screens can read it when they are created.
        BattleScreen2.screenWidth = gameWidth;
        BattleScreen2.screenHeight = gameHeight;
        BattleScreen2.canvas = this;
        try {
            currentScreen = new EndScreen();
            currentScreen.attach(this);
        } catch (RuntimeException ignored) {}
        // Images for the 176-wide layout are used only when the game area reaches 176 pixels;
        // narrower areas use the smaller set.
        gameState.backgroundImage = Scene3D.loadImage(gameWidth >= 176 ? "/images/176x208/splash.png" : "/images/132x176/splash.png");
        display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        try {
            // Stage 1 tells runGameLoop that a paint has happened, and only then does it set up
            // vibration.
            if (startupStage == 0) {
                startupStage = 1;
            }
            // On the first paint only, the whole display is blacked out and framed one pixel
            // outside the game area; later paints leave the border alone.
            if (firstPaint) {
                firstPaint = false;
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffd280);
                g.drawRect(offsetX - 1, offsetY - 1, gameWidth + 1, gameHeight + 1);
            }
            // Moving the origin lets each screen draw from (0,0) of the game area, whatever the
            // offsets are.
            g.translate(offsetX, offsetY);
            g.drawString("" + gcCounter, 0, gameHeight * 2 + 150, Graphics.TOP | Graphics.LEFT);
            currentScreen.paint(g);
            // A full garbage collection is run on every tenth paint.
            if (++gcCounter == 10) {
                gcCounter = 0;
                System.gc();
            }
        } catch (RuntimeException ignored) {}
    }

    private void switchScreen(int screenId) {
        GameTask screen = null;
        // The old screen is detached and dropped before the new one is built, so both are never
        // held at once.
        if (currentScreen != null) {
            currentScreen.detach();
            currentScreen = null;
        }
        System.gc();
        gameState.requestScreen(screenId);
        // The choice uses gameState.screenId after requestScreen, not the argument itself. Ids 1
        // and 7 both build a RestartScreen, and 11 and any id without a case build an EndScreen.
        switch (gameState.screenId) {
            case 1:
                screen = new RestartScreen();
                break;
            case 2:
                screen = new GameScreen();
                break;
            case 3:
                screen = new BlankScene();
                break;
            case 4:
                screen = new BriefingScreen();
                break;
            case 5:
                screen = new LoadingScreen();
                break;
            case 6:
                screen = new PauseMenu();
                break;
            case 7:
                screen = new RestartScreen();
                break;
            default:
                screen = new EndScreen();
                break;
            case 10:
                screen = new BestScoreScreen();
                break;
            case 11:
                screen = new EndScreen();
                break;
            case 12:
                screen = new SettingsMenu();
                break;
            case 14:
                screen = new HelpScreen();
                break;
            case 15:
                screen = new MainMenu();
                break;
            case 16:
                screen = new VictoryScreen();
                break;
            case 17:
                screen = new ListScreen();
                break;
        }
        screen.attach(this);
        currentScreen = screen;
        // Clearing the request makes the next loop pass read the new screen's state instead of
        // switching again.
        gameState.clearScreenRequest();
    }

    public final void runGameLoop() {
        try {
            if (startupStage == 1) {
                startupStage = 2;
                Device.initVibrate(display);
            }
            // A pending request in gameState, such as one set by hideNotify or showNotify, takes
            // priority over the screen's own state. Any non-zero value leads to a screen switch,
            // and 0 ends the loop.
            while (true) {
                int nextScreen;
                if (gameState.screenRequested) {
                    nextScreen = gameState.screenId;
                } else {
                    nextScreen = currentScreen.getState();
                    pollHeldKeys();
                }
                if (nextScreen == 0) {
                    break;
                }
                switchScreen(nextScreen);
            }
        } catch (RuntimeException ignored) {}
    }

    public final int getGameAction(int keyCode) {
        try {
            return super.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // Key codes the platform rejects map to 0, which matches no direction below, so they
            // are still passed to the screen but never marked as held.
            return 0;
        }
    }

    public final void keyPressed(int keyCode) {
        if (currentScreen != null) {
            try {
                int gameAction = getGameAction(keyCode);
                // Game actions 1, 6, 2 and 5 are Canvas UP, DOWN, LEFT and RIGHT. Each press
                // stores its time for the one-second expiry in pollHeldKeys.
                if (gameAction == 1) {
                    upPressedTime = System.currentTimeMillis();
                    upHeld = true;
                } else if (gameAction == 6) {
                    downPressedTime = System.currentTimeMillis();
                    downHeld = true;
                } else if (gameAction == 2) {
                    leftPressedTime = System.currentTimeMillis();
                    leftHeld = true;
                } else if (gameAction == 5) {
                    rightPressedTime = System.currentTimeMillis();
                    rightHeld = true;
                }
                currentScreen.update(keyCode);
            } catch (RuntimeException ignored) {}
        }
    }

    public final void keyRepeated(int keyCode) {
        // Platform repeats count as fresh presses, so they also refresh the held key's timestamp.
        keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (currentScreen != null) {
            try {
                // Releases only clear the held flag and are not passed on to the screen.
                switch (getGameAction(keyCode)) {
                    case 1:
                        upHeld = false;
                        break;
                    case 2:
                        leftHeld = false;
                        break;
                    case 5:
                        rightHeld = false;
                        break;
                    case 6:
                        downHeld = false;
                        break;
                }
            } catch (RuntimeException ignored) {}
        }
    }

    public final void quitGame() {
        midlet.destroyApp(false);
    }

    private void pauseGame() {
        gameState.resetTimer();
        gameState.requestScreen(3);
        // When the canvas is hidden during screen 2, screen 3 is requested; showNotify then
        // requests screen 6 once screen 3 is current.
        gameState.counter = 2;
    }

    private void resumeGame() {
        gameState.requestScreen(6);
        gameState.updateElapsed();
    }

    public final void showNotify() {
        if (gameState.screenId == 3) {
            resumeGame();
        }
        // The value 99 marks a saved sound setting as already applied, so only the first
        // showNotify after a hideNotify restores soundEnabled.
        if (gameState.savedSoundSetting == 1) {
            BattleScreen2.soundEnabled = true;
            gameState.savedSoundSetting = 99;
        } else if (gameState.savedSoundSetting == 0) {
            BattleScreen2.soundEnabled = false;
            gameState.savedSoundSetting = 99;
        }
    }

    public final void hideNotify() {
        if (gameState.screenId == 2) {
            pauseGame();
        }
        gameState.savedSoundSetting = BattleScreen2.soundEnabled ? 1 : 0;
    }

    // Re-sends presses for held direction keys every second tick
    private void pollHeldKeys() {
        long now;
        // Because the counter is reset to 0 and then increased to 1, this expiry check runs on
        // every second call. A held flag is cleared once its last press is at least 1000 ms old.
        if (tickCounter == 2) {
            tickCounter = 0;
            now = System.currentTimeMillis();
            if (leftHeld && (now - leftPressedTime) >= 1000L) {
                leftHeld = false;
            }
            if (rightHeld && (now - rightPressedTime) >= 1000L) {
                rightHeld = false;
            }
            if (upHeld && (now - upPressedTime) >= 1000L) {
                upHeld = false;
            }
            if (downHeld && (now - downPressedTime) >= 1000L) {
                downHeld = false;
            }
        }
        tickCounter++;
        keyPollCounter++;
        if (keyPollCounter == 2) {
            keyPollCounter = 0;
            if (upHeld) {
                // The resent presses go through keyPressed, so the screen gets them just like real
                // key events.
                keyPressed(getKeyCode(1));
            }
            if (downHeld) {
                keyPressed(getKeyCode(6));
            }
            if (leftHeld) {
                keyPressed(getKeyCode(2));
            }
            if (rightHeld) {
                keyPressed(getKeyCode(5));
            }
        }
    }

    public final void vibrate(int duration) {
        // The static flag turns off all vibration through this method, whatever duration is asked
        // for.
        if (vibrationEnabled) {
            display.vibrate(duration);
        }
    }

}
