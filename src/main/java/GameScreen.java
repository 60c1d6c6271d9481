/*
 * Runs the in-battle screen. tick advances the simulation: each scene object is moved, sunk,
 * bounds-checked and hit-tested, then end checks run and the player ship moves. paint renders the
 * 3D water world into the viewport and layers HUD gauges, the screen image and shared overlays on
 * top. update maps keys to ship controls or to state 6. onAttach picks the HUD layout by screen
 * width, and tick fills a two-slot speed history that the speedometer averages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transformable;

public final class GameScreen extends GameTask {
    private BattleScreen2 game;

    private Graphics3D renderer;

    private Image screenImage;

    private byte gaugeWidth;

    private byte gaugeHeight;

    private int gaugeX;

    private int gaugeY;

    private int compassX;

    private int compassY;

    private int compassWidth;

    private Image compassImage;

    private Image speedImage;

    private int speedX;

    private int speedY;

    /**
     * Two-slot ring buffer of velocity × -10, written at historyIndex by tick and averaged by
     * drawSpeedometer.
     */
    private int[] speedHistory;

    public int historyIndex;

    public GameScreen() {
        this.game = BattleScreen2.getInstance();
        this.renderer = Graphics3D.getInstance();
        this.speedHistory = new int[2];
        this.historyIndex = 0;
    }

    public final void onAttach() {
        loadLayout();
        // Seeds both slots with the current speed so the first average is not pulled toward zero.
        for (int i = 0; i < 2; i++)
            this.speedHistory[i] = (int)(((SceneObject)this.game.playerShip).velocity * -10.0F);
    }

    private void loadLayout() {
        // Widths of 176 and up take the large layout and exactly 132 takes the middle one. Every
        // other width, including 133 to 175, falls back to the 128x160 set.
        if (host.gameWidth >= 176) {
            screenImage = Scene3D.loadImage("/images/176x208/screen.png");
            gaugeWidth = 60;
            gaugeHeight = 8;
            gaugeX = 71;
            gaugeY = 10;
            compassX = 130;
            compassY = 166;
            compassImage = Scene3D.loadImage("/images/176x208/compass.png");
            compassWidth = 35;
            speedImage = Scene3D.loadImage("/images/176x208/speed.png");
            speedX = 9;
            speedY = 166;
        } else if (host.gameWidth == 132) {
            screenImage = Scene3D.loadImage("/images/132x176/screen.png");
            gaugeWidth = 44;
            gaugeHeight = 6;
            gaugeX = 53;
            gaugeY = 9;
            compassX = 95;
            compassY = 141;
            compassImage = Scene3D.loadImage("/images/132x176/compass.png");
            compassWidth = 35;
            speedImage = Scene3D.loadImage("/images/132x176/speed.png");
            speedX = 7;
            speedY = 141;
        } else {
            screenImage = Scene3D.loadImage("/images/128x160/screen.png");
            gaugeWidth = 39;
            gaugeHeight = 6;
            gaugeX = 54;
            gaugeY = 8;
            compassX = 95;
            compassY = 128;
            compassImage = Scene3D.loadImage("/images/128x160/compass.png");
            compassWidth = 35;
            speedImage = Scene3D.loadImage("/images/128x160/speed.png");
            speedX = 7;
            speedY = 127;
        }
    }

    public final void onDetach() {}

    public final void paint(Graphics g) {
        BattleScreen battleScreen = this.game.battleScreen;
        // Once the battle has ended while introDone is false, the 3D scene is skipped. The
        // background is painted and health is forced to 0, so the gauge draws fully red.
        if (battleScreen.ended && !battleScreen.introDone) {
            this.game.paintBackground(g, 2013200384);
            battleScreen.health = 0;
            drawHud(g);
            g.drawImage(this.screenImage, 0, 0, 20);
            drawOverlay(g);
            return;
        }
        this.renderer.bindTarget(g, true, 14);
        try {
            // setViewport takes x, y, width and height, so the viewport array holds x at 0, width
            // at 1, y at 2 and height at 3.
            this.renderer.setViewport(this.game.viewport[0], this.game.viewport[2], this.game.viewport[1], this.game.viewport[3]);
            this.renderer.render(battleScreen.waterWorld);
        } catch (RuntimeException runtimeException) {
        } finally {
            // Releasing in finally unbinds the target even when rendering throws; Graphics3D
            // refuses a new bindTarget while a target is still bound.
            this.renderer.releaseTarget();
        }
        drawHud(g);
        g.drawImage(this.screenImage, 0, 0, 20);
        drawOverlay(g);
        g.setColor(16711680);
        // Only one of the two is drawn: the timer when no battle message is visible, otherwise the
        // message.
        if (!battleScreen.messageVisible) {
            this.game.gameTimer.drawTimer(g, host.gameWidth, host.gameHeight);
        } else {
            battleScreen.paint(g);
        }
    }

    public final void update(int key) {
        BattleScreen battleScreen = this.game.battleScreen;
        // Either soft key leaves for state 6, after resetting counter to 2, the timer and the menu
        // selection.
        if (key == host.keySoftLeft || key == host.keySoftRight) {
            this.game.counter = 2;
            this.game.resetTimer();
            this.game.menuSelection = 0;
            this.state = 6;
            return;
        }
        int action = host.getGameAction(key);
        Player2 player = this.game.playerShip;
        // Game actions UP, DOWN, LEFT, RIGHT and FIRE are 1, 6, 2, 5 and 8; key codes 53 and 48
        // are the 5 and 0 keys.
        if (action == 1) {
            player.goForward();
        } else if (action == 6) {
            player.goBack();
        } else if (action == 2) {
            player.startSteerLeft();
        } else if (action == 5) {
            player.startSteerRight();
        } else if (action == 8 || key == 53) {
            if (battleScreen.fireTorpedo()) {
                battleScreen.showMessage("Торпеда ушла", 65280);
                host.vibrate(100);
            }
        } else if (key == 48) {
            player.stop();
        }
    }

    public final void tick() {
        long runningTime;
        BattleScreen battleScreen = this.game.battleScreen;
        Player2 playerShip = (Player2)this.game.playerShip;
        // Once the battle ends the simulation stops, and the screen moves to state 7 when 3500 ms
        // have passed since endTime.
        if (battleScreen.ended) {
            runningTime = System.currentTimeMillis() - battleScreen.endTime;
            if (runningTime >= 3500L)
                this.state = 7;
            return;
        }
        if (battleScreen.paused) {
            this.game.shakePlayer();
            return;
        }
        battleScreen.checkMissionEnd();
        battleScreen.updateFireCycle();
        // Stores the sample, then wraps the index, so writes alternate between slots 0 and 1.
        this.speedHistory[this.historyIndex] = (int)(playerShip.velocity * -10.0F);
        this.historyIndex ++;
        if (this.historyIndex > 1)
            this.historyIndex = 0;
        // The first flag is cleared by any wanderer outside group 1, the second only by a group-0
        // wanderer. With no wanderers both stay true.
        boolean onlyFriendsLeft = true;
        boolean noTargetsLeft = true;
        float[] shipPosition = new float[3];
        ((Transformable)playerShip.node).getTranslation(shipPosition);
        int i = 0;
        while (i < battleScreen.objectIds.size()) {
            SceneObject sceneObject = (SceneObject)battleScreen.objects.get(battleScreen.objectIds.elementAt(i));
            Transformable node = sceneObject.node;
            float[] wanderAngles = null;
            int buoyIndex;
            if (sceneObject.getType() == 11) {
                ((Torpedo)sceneObject).tickLifetime();
            } else if (sceneObject.getType() == 10) {
                Wanderer wanderer = (Wanderer)sceneObject;
                wanderAngles = wanderer.move(shipPosition);
                if (wanderer.group != 1) {
                    onlyFriendsLeft = false;
                    if (wanderer.group == 0)
                        noTargetsLeft = false;
                }
                battleScreen.updateEnemyFire(wanderer, wanderAngles);
                // A wanderer in state 1 is rolled about the X axis every tick. Once its Y drops
                // below -15 it is marked finished (state 2) and counted in shipsGone.
                if (wanderer.state == 1) {
                    float[] arrayOfFloat = new float[3];
                    ((Transformable)wanderer.node).getTranslation(arrayOfFloat);
                    if (arrayOfFloat[1] < -15.0F) {
                        wanderer.markFinished();
                        battleScreen.shipsGone ++;
                    }
                    node.postRotate(wanderer.sinkRoll(), 1.0F, 0.0F, 0.0F);
                }
                // A wanderer linked to a buoy drags it by the wanderer's own heading and velocity
                // step, with no vertical part.
                if ((buoyIndex = wanderer.buoyIndex) != -1) {
                    float[] arrayOfFloat = Scene3D.toVector(((SceneObject)wanderer).heading, ((SceneObject)wanderer).velocity);
                    battleScreen.moveBuoy(buoyIndex, new float[] { arrayOfFloat[0], 0.0F, arrayOfFloat[1] });
                }
            }
            this.game.checkBounds(sceneObject);
            battleScreen.checkTorpedoHits(sceneObject);
            // State 0 and 1 objects drift along their heading in the XZ plane, and state 2 objects
            // are removed. State 3 objects are pinned at height 2.5 above the player's current
            // position.
            switch (sceneObject.state) {
                case 0:
                case 1:
                    wanderAngles = Scene3D.toVector(sceneObject.heading, sceneObject.velocity);
                    node.translate(wanderAngles[0], 0.0F, wanderAngles[1]);
                    break;
                case 2:
                    battleScreen.removeObject(sceneObject);
                    break;
                case 3:
                    node.setTranslation(shipPosition[0], 2.5F, shipPosition[2]);
                    break;
            }
            i++;
        }
        // The end checks run only when no spawns are pending, and both can fire in the same tick.
        if (battleScreen.spawns.size() == 0) {
            if (onlyFriendsLeft)
                this.state = 17;
            if (noTargetsLeft)
                battleScreen.finished = true;
        }
        this.game.checkBounds(playerShip);
        this.game.checkCollisions();
        // applyMovement runs before advance, so this tick's move uses the bob offset and velocity
        // left by the previous advance. Whatever advance returns is taken from fuel.
        playerShip.applyMovement();
        battleScreen.updateReload();
        battleScreen.updateSirenFlash();
        battleScreen.fuelLeft -= playerShip.advance();
        battleScreen.update();
        // setHeading keeps heading in [0, 360), so the negation lies in (-360, 0] and the
        // correction brings it back; e.g. heading 90.7 gives -90, stored as 270.
        int compassDegrees = -(int)playerShip.heading % 360;
        if (compassDegrees < 0)
            compassDegrees += 360;
        battleScreen.compassHeading = compassDegrees;
        battleScreen.spawnDueShips();
        battleScreen.flashTicks ++;
    }

    private void drawHud(Graphics g) {
        drawGauge(g);
        drawCompass(g);
        drawSpeedometer(g);
    }

    private void drawOverlay(Graphics g) {
        this.game.drawLives(g);
        this.game.drawRadar(g);
        this.game.drawLamp(g);
        this.game.drawGauge(g);
    }

    private void drawGauge(Graphics g) {
        BattleScreen gs = this.game.battleScreen;
        g.setColor(65280);
        g.fillRect(this.gaugeX, this.gaugeY, this.gaugeWidth, this.gaugeHeight);
        g.setColor(16711680);
        // The red width grows with lost health (maxHealth - health), scaled by gaugeWidth /
        // maxHealth. At health 0 the whole bar is filled red regardless.
        g.fillRect(this.gaugeX, this.gaugeY, this.gaugeWidth / gs.maxHealth * (gs.maxHealth - gs.health), this.gaugeHeight);
        if (gs.health == 0)
            g.fillRect(this.gaugeX, this.gaugeY, this.gaugeWidth, this.gaugeHeight);
    }

    private void drawCompass(Graphics g) {
        g.setClip(this.compassX, this.compassY, this.compassWidth, this.compassImage.getHeight());
        // Each 3 degrees of heading shift the strip one pixel left; e.g. compassX 130 and heading
        // 90 give 130 - 30 - 30 = 70.
        int compassOffset = this.compassX - (this.game.battleScreen.compassHeading / 3) - 30;
        // A copy one image width to the right or left fills whichever edge of the clip window the
        // main copy leaves bare, so the strip wraps around.
        if (compassOffset + this.compassImage.getWidth() < this.compassX + this.compassWidth)
            g.drawImage(this.compassImage, compassOffset + this.compassImage.getWidth(), this.compassY, 20);
        if (compassOffset > this.compassX)
            g.drawImage(this.compassImage, compassOffset - this.compassImage.getWidth(), this.compassY, 20);
        g.drawImage(this.compassImage, compassOffset, this.compassY, 20);
        g.setClip(0, 0, BattleScreen2.screenWidth, BattleScreen2.screenHeight);
    }

    private void drawSpeedometer(Graphics g) {
        int screenWidth = BattleScreen2.screenWidth;
        int screenHeight = BattleScreen2.screenHeight;
        int sum = 0;
        for (int i = 0; i < 2; i++)
            sum += this.speedHistory[i];
        // Integer average of both slots. E.g. velocity -1.5 stores 15, and with speedX 9 the strip
        // is drawn at 9 - 154 - 60 = -205.
        int avgSpeed = sum / 2;
        // the speed strip scrolls with the averaged velocity of the last two frames
        int speedOffset = (int)(this.speedX - 172.5D + 18.5D - avgSpeed * 4);
        g.setClip(this.speedX, this.speedY, screenWidth / 2, screenHeight / 2);
        g.drawImage(this.speedImage, speedOffset, this.speedY, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
