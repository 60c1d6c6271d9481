/*
 * Runs the battle layer of the game as one shared instance, reached through getInstance.
 * nextMission advances the mission number and rebuilds the level through buildScene: it replaces
 * the BattleScreen world state, runs the mission setup, creates the player boat, loads the 3D
 * worlds, adds lights and helper objects, sets the background and starts the countdown timer.
 * During play, checkCollisions, checkBounds, onPlayerHit, onTorpedoHitTarget and shakePlayer
 * change health, cooldown, the pause flag and scoring on the current BattleScreen. The draw
 * methods paint the HUD at positions chosen by configureLayout, so configureLayout must run before
 * them and before buildScene. Screen changes are posted with requestScreen as a screen id plus the
 * screenRequested flag.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;

// ============================================================
//  BattleScreen2 — игровая логика боя.
//  Собирает сцену уровня, обрабатывает столкновения и попадания,
//  рисует HUD (радар, счётчики, лампы) и экран победы.
// ============================================================
public final class BattleScreen2 {
    /**
     * Created lazily, and only inside getInstance while lock is held.
     */
    private static BattleScreen2 instance;
    /**
     * Static, and used for vibration in checkCollisions, onPlayerHit and shakePlayer, so it must
     * be assigned before any of these runs.
     */
    public static GameCanvas canvas;

    /**
     * Replaced by a fresh instance on every buildScene, so any reference kept from before a
     * rebuild points at the disposed world.
     */
    public BattleScreen battleScreen;

    // Параметры, передаваемые в gameTimer.configure
    public int textBoxX;
    /**
     * configureLayout sets these, and buildScene passes them to gameTimer.configure, so the layout
     * has to be chosen before the scene is built.
     */
    public int textBoxY;
    public int textBoxWidth;
    public int textBoxHeight;

    // — Состояние игры —
    public int phase = 1;
    public static boolean soundEnabled = true;
    public int savedSoundSetting = 99;
    /**
     * nextMission increments this before building and decrements it again if building throws;
     * Missions.runMission receives it to set up the level.
     */
    public int missionNumber = 0;
    public int helpCaller = 0;
    public int menuSelection = 0;

    // — Начальная загрузка —
    public boolean firstGame = true;

    // — HUD —
    private byte iconRowY;
    private int livesX;
    private int livesY;

    /**
     * The starting values last only until configureLayout, which writes all four entries in each
     * of its branches.
     */
    public final int[] viewport = {17, 145, 41, 105};
    private int lampX;
    private int lampY;
    private int lampAltX;
    private int lampAltY;
    /**
     * Holds the three lamp frames that drawLamp uses; it stays null until configureLayout has run.
     */
    private Sprite lampSprite;
    private int gaugeX;
    private int gaugeY;
    /**
     * Pixel length of the gauge track. drawGauge moves the marker by this much times the fuel
     * fraction, so 45 with half the fuel left gives 22 pixels.
     */
    private byte gaugeScale;

    private int highlightX;
    private int highlightY;

    // — Радар —
    private int radarX;
    private int radarY;
    /**
     * radarSize is the side of the square radar clip. radarScale is the number of world units per
     * radar pixel, so an object 400 units away at scale 40 is drawn 10 pixels from the centre.
     */
    private int radarSize;
    private int radarScale;
    /**
     * Set from outside this class. configureLayout branches on the width: at least 176, exactly
     * 132, or anything else.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // — Звуки —
    public SoundPlayer soundPlayer;

    // — Таймер —
    public CountdownTimer gameTimer;

    // — Окончание раунда —
    public String statusMessage = "";
    /**
     * Paired with screenId. requestScreen raises this flag and clearScreenRequest lowers it, so
     * the caller can poll for one pending screen change at a time.
     */
    public boolean screenRequested = false;

    public int counter;
    public Image backgroundImage;
    /**
     * Loaded when the shared instance is constructed and reused by drawLives for every frame.
     */
    private Image torpedoImage = Scene3D.loadImage("/images/torpedo.png");
    private Image victoryImage;

    private static Object lock = new Object();
    /**
     * Proportional, plain, small font, used for the torpedo count and the score digits.
     */
    public static final Font smallFont = Font.getFont(64, 0, 8);

    public int screenId = 11;
    /**
     * Holds exactly one 10×10 tile of ARGB pixels. It is static, filled in the constructor and
     * refilled by paintBackground whenever the colour changes.
     */
    private static final int[] colorRow;

    private int bgColor;

    /**
     * The two firework counters start at 0 and 5, so the two animations in drawVictory stay out of
     * phase while each cycles through frames 0 to 8.
     */
    private int fireworkFrame;

    private int fireworkFrameB;
    public String hint;
    public Random random;
    /**
     * One Background object reused across levels; each buildScene only swaps its image and
     * attaches it to the new world.
     */
    private Background background;
    /**
     * Cached from the background image in buildScene for updateBackgroundCrop.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Assigned only in startGame, so scoreTorpedoesLeft, drawLives and applyBonus depend on
     * startGame having run first.
     */
    private ScoreBoard leaderboard;
    public Player2 playerShip;
    /**
     * An invisible object placed beside the player. checkCollisions measures every scene object
     * against it.
     */
    public StaticObject playerBox;

    static {
        colorRow = new int[100];
    }

    /**
     * The check and the creation both run under lock, so concurrent first calls cannot build two
     * instances.
     */
    public static BattleScreen2 getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new BattleScreen2();
        }
        return instance;
    }

    private BattleScreen2() {
        fireworkFrame = 0;
        fireworkFrameB = 5;
        hint = "";
        bgColor = 1426063360;
        random = new Random();
        background = new Background();
        imageWidth = 0;
        imageHeight = 0;

        battleScreen = new BattleScreen(this);
        soundPlayer = SoundPlayer.getInstance();

        // Fills the shared tile with the initial colour so that paintBackground's first-element
        // test matches until a different colour is requested.
        for (int i = 0; i < 100; i++)
            colorRow[i] = bgColor;
    }

    /**
     * Marks a start point for updateElapsed.
     */
    public final void resetTimer() {
        battleScreen.lastTick = System.currentTimeMillis();
    }

    /**
     * Moves startTime forward by the time since resetTimer, for example lastTick 1000 and now 4000
     * adds 3000, and copies the result into gameTimer.
     */
    public final void updateElapsed() {
        battleScreen.startTime += System.currentTimeMillis() - battleScreen.lastTick;
        gameTimer.startTime = battleScreen.startTime;
    }

    /**
     * Tiles the screen with 10×10 blocks from colorRow, with alpha processing on. The tile is
     * refilled only when its first pixel differs from the requested colour. Integer division drops
     * any remainder, so a 176-pixel width gives 17 tiles covering 170 pixels.
     */
    public final void paintBackground(Graphics g, int color) {
        g.setClip(0, 0, screenWidth, screenHeight);

        bgColor = color;

        if (colorRow[0] != bgColor)
            for (int i = 0; i < 100; i++)
                colorRow[i] = bgColor;

        int wx = screenWidth / 10;
        int wy = screenHeight / 10;

        for (int x = 0; x < wy; x++)
            for (int y = 0; y < wx; y++)
                g.drawRGB(colorRow, 0, 1, y * 10, x * 10, 10, 10, true);
    }

    public final void requestScreen(int screenId) {
        this.screenId = screenId;
        screenRequested = true;
    }

    public final void clearScreenRequest() {
        screenRequested = false;
    }

    /**
     * Returns whether Missions.runMission set the level up. On success it requests screen 4 for
     * mission 1 and screen 16 for any other mission; on failure it requests screen 1.
     */
    private boolean prepareLevel() {
        boolean loaded;

        if (loaded = Missions.runMission(missionNumber, this.battleScreen))
            requestScreen(missionNumber == 1 ? 4 : 16);
        else
            requestScreen(1);

        return loaded;
    }

    private void buildScene() {
        // Disposes of the old world and asks for a collection before the new one is created, so
        // that both are not held in memory together.
        this.battleScreen.dispose();
        this.battleScreen = null;
        System.gc();

        // Пересоздаём мировую логику
        this.battleScreen = new BattleScreen(this);

        // Собираем параметры уровня
        if (!prepareLevel()) return;

        // Создаём игрока и загружаем 3D-миры
        createPlayer();
        this.battleScreen.loadWorlds();

        // Конфигурация освещения
        Object3D sceneRoot = battleScreen.waterWorld;
        // The loaded world must contain a Light with user ID 102 and a Mesh with user ID 114;
        // otherwise find returns null and the calls below throw.
        Light gameLight = (Light) ((Object3D) sceneRoot).find(102);
        gameLight.setColor(0xFAFAFA);
        // In M3G a light affects a mesh only when their scope masks share a bit, so these masks
        // decide which nodes each light reaches.
        gameLight.setScope(156);

        // Дополнительный источник света
        Light extraLight = new Light();
        extraLight.setUserID(10001);
        extraLight.setTranslation(0.0F, 10.0F, 0.0F);
        extraLight.setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
        extraLight.setOrientation(60.0F, 0.0F, 0.0F, 1.0F);
        extraLight.setScope(28);

        Group worldGroup = (Group) battleScreen.waterWorld;
        worldGroup.addChild(extraLight);

        // Меш с id 114: без picking
        Mesh waterMesh = (Mesh) ((Object3D) sceneRoot).find(114);
        // With picking disabled, pick rays pass through the water mesh instead of stopping at it.
        waterMesh.setPickingEnable(false);
        waterMesh.setScope(128);

        // Объект рядом с игроком, повёрнутый по его курсу
        float travelAngle = ((SceneObject) playerShip).heading;
        float velocity = ((SceneObject) playerShip).velocity;
        // Axis-angle rotation: the player's heading in degrees about the Y axis.
        float[] spawnRotation = {travelAngle, 0.0F, 1.0F, 0.0F};
        float[] anchorOffset = new float[3];
        float[] vector2D = Scene3D.toPerpendicularVector(travelAngle, velocity);
        // The 2D vector from toPerpendicularVector is mapped onto the X and Z axes at height 0.
        anchorOffset[0] = vector2D[0];
        anchorOffset[1] = 0.0F;
        anchorOffset[2] = vector2D[1];

        // Mesh 9 from boxWorld is the template copied into waterWorld under the current nextId.
        Mesh anchorMesh = (Mesh) ((Object3D) BattleScreen.boxWorld).find(9);
        Node anchorNode = (Node) Scene3D.spawnMesh(
                anchorMesh, battleScreen.nextId, battleScreen.waterWorld,
                anchorOffset, spawnRotation);
        anchorNode.setScope(2);

        // Невидимый объект, регистрируемый среди объектов сцены
        playerBox = new StaticObject(battleScreen.nextId, battleScreen.waterWorld);
        battleScreen.objectIds.addElement(battleScreen.nextId + "");
        battleScreen.objects.put(battleScreen.nextId + "", playerBox);
        battleScreen.nextId++;
        // Rendering is turned off, but the object stays registered, so it is still visited by the
        // scene-object loops.
        playerBox.node.setRenderingEnable(false);

        // Фоновое изображение
        background.setImage(new Image2D(99, Scene3D.loadImage(battleScreen.missionName)));
        background.setImageMode(33, 33);
        battleScreen.waterWorld.setBackground(background);

        Image2D imgContainer = background.getImage();
        // Cached for updateBackgroundCrop.
        imageWidth = imgContainer.getWidth();
        imageHeight = imgContainer.getHeight();

        // Переинициализация звуков на отдельных устройствах
        if (Device.isSony75Family)
            soundPlayer.reloadSounds();

        // Запуск таймера уровня
        battleScreen.startTime = System.currentTimeMillis();
        gameTimer = new CountdownTimer(battleScreen.startTime);
        gameTimer.configure(textBoxX, textBoxY, textBoxWidth, textBoxHeight, battleScreen.timeLimit);
    }

    /**
     * Runs a full start: it clears the first-game flag, resets the leaderboard and chooses the
     * layout before building the scene.
     */
    private void startGame() {
        this.firstGame = false;
        leaderboard = ScoreBoard.getInstance();
        leaderboard.reset();

        configureLayout();

        buildScene();
        System.gc();
    }

    /**
     * Keeps the layout and the leaderboard and rebuilds only the level.
     */
    private void restartScene() {
        buildScene();
    }

    //----------------------------------------
    // configureLayout — настройка геометрии HUD
    // в зависимости от ширины экрана.
    //----------------------------------------
    private void configureLayout() {
        if (screenWidth >= 176) {
            // 176x208 и больше
            this.viewport[0] = 14;
            this.viewport[1] = 148;
            this.viewport[2] = 38;
            this.viewport[3] = 106;
            this.gaugeScale = 45;

            this.gaugeX = 4;
            this.gaugeY = 189;
            battleScreen.health = battleScreen.maxHealth;

            this.iconRowY = 13;

            this.livesX = 126;
            this.livesY = 190;

            this.textBoxX = 10;
            this.textBoxY = 9;
            this.textBoxWidth = 42;
            this.textBoxHeight = 12;

            this.lampX = 153;
            this.lampY = 9;

            this.lampAltX = 165;
            this.lampAltY = 9;

            Image lampImg = Scene3D.loadImage("/images/176x208/bright-lamps.png");
            // Uses 11×11 frames. drawLamp uses frames 0 to 2, so the image must hold at least
            // three frames.
            this.lampSprite = new Sprite(lampImg, 11, 11);
            this.highlightX = 165;
            this.highlightY = 24;

            this.radarX = 87;
            this.radarY = 182;
            this.radarSize = 33;
            this.radarScale = 40;

            this.victoryImage = Scene3D.loadImage("/images/176x208/victory.png");

            return;
        }

        if (screenWidth == 132) {
            // 132x176
            this.viewport[0] = 11;
            this.viewport[1] = 110;
            this.viewport[2] = 33;
            this.viewport[3] = 90;
            this.gaugeScale = 32;

            this.gaugeX = 4;
            this.gaugeY = 161;
            battleScreen.health = battleScreen.maxHealth;

            this.iconRowY = 10;

            this.livesX = 94;
            this.livesY = 161;

            this.textBoxX = 3;
            this.textBoxY = 8;
            this.textBoxWidth = 35;
            this.textBoxHeight = 16;

            this.lampX = 116;
            this.lampY = 8;

            this.lampAltX = 124;
            this.lampAltY = 8;

            this.radarX = 66;
            this.radarY = 154;
            this.radarSize = 28;
            this.radarScale = 35;

            Image lampImg = Scene3D.loadImage("/images/132x176/bright-lamps.png");
            // Frame size comes from the image: one third of its width by its full height.
            this.lampSprite = new Sprite(lampImg,
                    lampImg.getWidth() / 3, lampImg.getHeight());
            this.highlightX = 124;
            this.highlightY = 20;

            this.victoryImage = Scene3D.loadImage("/images/132x176/victory.png");

        } else {
            // 128x160
            this.viewport[0] = 9;
            this.viewport[1] = 109;
            this.viewport[2] = 30;
            this.viewport[3] = 82;
            this.gaugeScale = 31;

            this.gaugeX = 3;
            this.gaugeY = 145;
            battleScreen.health = battleScreen.maxHealth;

            this.iconRowY = 9;

            this.livesX = 92;
            this.livesY = 145;

            this.textBoxX = 3;
            this.textBoxY = 4;
            this.textBoxWidth = 36;
            this.textBoxHeight = 15;

            this.lampX = 112;
            this.lampY = 7;

            this.lampAltX = 120;
            this.lampAltY = 7;

            this.radarX = 64;
            this.radarY = 140;
            this.radarSize = 29;
            this.radarScale = 37;

            Image lampImg = Scene3D.loadImage("/images/128x160/bright-lamps.png");
            this.lampSprite = new Sprite(lampImg, 8, 8);

            this.highlightX = 120;
            this.highlightY = 18;
            this.victoryImage = Scene3D.loadImage("/images/132x176/victory.png");
        }
    }

    /**
     * The mission number rises before building. From 0 it becomes 1 and takes the full startGame
     * path, as does any call before the first game; later missions only rebuild the scene. A
     * RuntimeException is swallowed and the number rolled back, so the next call retries the same
     * mission.
     */
    public final void nextMission() {
        this.missionNumber++;

        try {
            if (this.firstGame || this.missionNumber == 1)
                startGame();
            else
                restartScene();
        } catch (RuntimeException e) {
            this.missionNumber--;
        }
    }

    //----------------------------------------
    // checkCollisions — проверка столкновений
    // объектов сцены с playerBox.
    // При столкновении — откидывает лодку игрока,
    // уменьшает remainingTargets, проигрывает
    // звук взрыва и выставляет задержку.
    //----------------------------------------
    public final void checkCollisions() {
        // Set by the last qualifying collision in the loop: 1 for a torpedo, 2 for any other type,
        // and 0 when no message is needed.
        int msgCode = 0;
        // Output buffer for findNearbyObject, overwritten on every iteration.
        float[] hitPoint = new float[3];
        int count = battleScreen.objectIds.size();

        for (int i = 0; i < count; i++) {
            SceneObject target = (SceneObject) battleScreen.objects
                    .get(battleScreen.objectIds.elementAt(i));
            Node targetNode = target.node;

            // Passes only when the scope has no bits outside 4, which means a scope of 0 or 4; a
            // scope of 6, for example, is skipped.
            if ((targetNode.getScope() & 4) == targetNode.getScope()) {
                SceneObject actualTarget = battleScreen.findNearbyObject(
                        playerBox, target, hitPoint);

                if (actualTarget != null
                        && battleScreen.cooldown == 0) {
                    if (target.getType() == 11)
                        msgCode = 1;  // столкновение с торпедой
                    else
                        msgCode = 2;  // столкновение с судном

                    // Откидываем лодку с обратным вектором
                    float rebound = ((SceneObject) playerShip).velocity * -1.0F;
                    float rudderKick = playerShip.steer * -1.0F;

                    playerShip.setVelocity(rebound);
                    playerShip.setSteer(rudderKick);

                    // Loses one point per collision, and unlike onPlayerHit there is no clamp at
                    // zero here.
                    battleScreen.health--;

                    soundPlayer.play("/audio/explode.amr");
                    battleScreen.cooldown = battleScreen.cooldownTicks;
                }
            }
        }

        if (msgCode != 0) {
            // The pause set here is lifted by shakePlayer when its shake sequence ends.
            battleScreen.paused = true;
            canvas.vibrate(1000);
            battleScreen.showMessage(
                    msgCode == 2 ? "Не столкнитесь с вражескими судами"
                            : "Тебя замочили!", 0xffff00);
        }
    }

    //----------------------------------------
    // checkBounds — обработка выхода объекта
    // за границу мира (>400 единиц по X/Z):
    // возвращает обратно или помечает завершённым.
    //----------------------------------------
    public final void checkBounds(SceneObject entity) {
        float[] position = new float[3];
        ((Transformable) entity.node).getTranslation(position);

        // The world is a square from -400 to 400 on X and Z; Y is not checked.
        if (Math.abs(position[0]) > 400.0F || Math.abs(position[2]) > 400.0F) {
            switch (entity.getType()) {
                case 10:   // судно
                    // Leaving on level 2 fails the round for any ship outside group 1; on level 1
                    // only a ship of group 0 fails it. Either way the ship is finished and counted
                    // in shipsGone.
                    if (this.battleScreen.levelId == 2) {
                        if (((Wanderer) entity).group != 1) {
                            requestScreen(7);
                            this.statusMessage = "Вы не потопили все суда";
                        }
                    } else if (this.battleScreen.levelId == 1) {
                        int flagStatus = ((Wanderer) entity).group;
                        if (flagStatus == 0) {
                            requestScreen(7);
                            this.statusMessage = "Враг смылся!";
                        }
                    }
                    entity.markFinished();
                    this.battleScreen.shipsGone++;
                    break;

                case 11:   // торпеда — удаляем
                    entity.markFinished();
                    break;

                case 12:   // сдвигаем обратно внутрь границы
                    ((Transformable) entity.node).getTranslation(position);

                    // Each axis beyond the limit is pulled 20 units inward, for example x 405
                    // becomes 385. Types other than 10, 11 and 12 are left outside.
                    if (position[0] * -1.0F > 400.0F)
                        position[0] += 20.0F;
                    if (position[0] > 400.0F)
                        position[0] -= 20.0F;
                    if (position[2] > 400.0F)
                        position[2] -= 20.0F;
                    if (position[2] * -1.0F > 400.0F)
                        position[2] += 20.0F;

                    ((Transformable) entity.node)
                            .setTranslation(position[0], position[1], position[2]);
                    this.battleScreen.showMessage(
                            "Возвратитесь к вражеским водам", 0xffff00);
                    break;
            }
        }
    }

    //----------------------------------------
    // drawRadar — отрисовка радара
    //----------------------------------------
    public final void drawRadar(Graphics g) {
        // Insets the clip inside the radar frame. With radarX 87 and size 33, it starts at x 72
        // with width 31, and at y 168 with height 29.
        g.setClip(radarX - radarSize / 2 + 1, radarY - radarSize / 2 + 2,
                radarSize - 2, radarSize - 4);

        float[] worldPos = new float[3];
        float[] playerPos = new float[3];
        float[] orientation = new float[4];

        ((Transformable) playerShip.node).getOrientation(orientation);

        // On devices flagged isNokia66x the angle comes from the ship's heading instead of the
        // node orientation.
        if (Device.isNokia66x) {
            orientation[0] = ((SceneObject) playerShip).heading;
            orientation[2] = -1.0F;
        }

        ((Transformable) playerShip.node).getTranslation(playerPos);

        // Угол, обратный ориентации игрока
        double angleRad = Math.toRadians(-orientation[0]);
        float sinA = (float) Math.sin(angleRad);
        float cosA = (float) Math.cos(angleRad);

        int targetCount = battleScreen.objectIds.size();

        for (int i = 0; i < targetCount; i++) {
            SceneObject obj = (SceneObject) battleScreen.objects
                    .get(battleScreen.objectIds.elementAt(i));
            int blipSize = 0;
            int color = 0;

            // Ships get 2-pixel dots and torpedoes 1-pixel dots. A ship whose group is not 0, 1 or
            // 2 keeps colour 0. Any other type keeps blipSize 0 and is not drawn.
            if (obj.getType() == 10) {
                Wanderer wanderer = (Wanderer) obj;
                if (wanderer.group == 1)
                    color = 0x80FFFF;  // голубой
                else if (wanderer.group == 2)
                    color = 0xFFFF80;  // жёлтый
                else if (wanderer.group == 0)
                    color = 0xFF0000;  // красный
                blipSize = 2;
            } else if (obj.getType() == 11) {
                Torpedo torpedo = (Torpedo) obj;
                if (torpedo.collidable)
                    color = 0xFFAF13;  // оранжевый
                else
                    color = 0xffff00;  // жёлтый

                blipSize = 1;
            }

            if (blipSize != 0) {
                ((Transformable) obj.node).getTranslation(worldPos);

                // Смещение объекта относительно игрока
                float dx = worldPos[0] - playerPos[0];
                float dz = worldPos[2] - playerPos[2];

                // Повёрнутые координаты относительно ориентации игрока
                float relX = dx * cosA + dz * sinA;
                float relZ = -dx * sinA + dz * cosA;

                g.setColor(color);
                // The float is truncated first and then integer-divided, rounding toward zero:
                // relX 85 at scale 40 lands 2 pixels right of centre. Dots outside the clip are
                // cut off.
                g.fillRect(radarX + ((int) relX) / radarScale,
                        radarY + ((int) relZ) / radarScale,
                        blipSize, blipSize);
            }
        }

        // Точка центра — игрок (зелёная)
        g.setColor(0xFF00);
        g.fillRect(radarX - 1, radarY - 1, 2, 2);
        // Restores the full-screen clip for the drawing that follows.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void drawVictory(Graphics g, boolean fireworks) {
        // Anchor 3 is HCENTER combined with VCENTER, which centres the image on the screen.
        g.drawImage(this.victoryImage,
                screenWidth / 2, screenHeight / 2, 3);

        if (fireworks) {
            g.setClip(0, 0, screenWidth, screenHeight);

            // The sheet is loaded on every call and cut into nine equal frames side by side.
            Image fireSheet = Scene3D.loadImage("/images/fireworks.png");

            Sprite fireSprite = new Sprite(fireSheet,
                    fireSheet.getWidth() / 9, fireSheet.getHeight());
            // Left firework
            fireSprite.setFrame(this.fireworkFrame);
            fireSprite.paint(g);

            // Second firework, offset by one frame width
            fireSprite.setFrame(this.fireworkFrameB);
            // Because the reference pixel is the top-left corner by default, the second firework
            // is drawn one frame width to the right of the first, which sits at 0,0.
            fireSprite.setRefPixelPosition(
                    fireSheet.getWidth() / 9, 0);
            fireSprite.paint(g);

            // Both frames advance once per call and wrap from 8 back to 0.
            this.fireworkFrame++;
            this.fireworkFrameB++;

            if (this.fireworkFrame > 8)
                this.fireworkFrame = 0;
            if (this.fireworkFrameB > 8)
                this.fireworkFrameB = 0;
        }
    }

    //----------------------------------------
    // createPlayer — создание лодки игрока
    // Сбрасывает старую лодку и создаёт
    // новую Player2 в мире waterWorld.
    //----------------------------------------
    private void createPlayer() {
        // Drops the old boat and asks for a collection before the new one is allocated.
        playerShip = null;
        System.gc();

        // The boat uses node id 103 and a top speed of 2. It is not collidable, and its scope is
        // 190.
        playerShip = new Player2(103, battleScreen.waterWorld);
        playerShip.setMaxVelocity(2.0F, true);
        playerShip.collidable = false;
        playerShip.node.setScope(190);
    }

    /**
     * Adds one addTorpedo score per unused torpedo and then zeroes the count, so a second call
     * adds nothing.
     */
    public final void scoreTorpedoesLeft() {
        for (int i = 0; i < battleScreen.torpedoes; i++)
            leaderboard.addTorpedo();

        battleScreen.torpedoes = 0;
    }

    //----------------------------------------
    // drawLamp — отрисовка ламп
    // 3 кадра: обычный, альтернативный
    // и подсветка (при showHighlight).
    //----------------------------------------
    public final void drawLamp(Graphics g) {
        // Frame 0 at lampX/lampY while reloading or out of torpedoes, otherwise frame 1 at the
        // alternate spot. Frame 2 is drawn in addition whenever sirenOn is true.
        if (battleScreen.reloading
                || battleScreen.torpedoes == 0) {
            lampSprite.setFrame(0);
            lampSprite.setPosition(lampX, lampY);
        } else {
            lampSprite.setFrame(1);
            lampSprite.setPosition(lampAltX, lampAltY);
        }

        lampSprite.paint(g);

        if (battleScreen.sirenOn) {
            lampSprite.setFrame(2);
            lampSprite.setPosition(highlightX, highlightY);
            lampSprite.paint(g);
        }
    }

    //----------------------------------------
    // drawGauge — отрисовка отметки на шкале
    //----------------------------------------
    public final void drawGauge(Graphics g) {
        g.setColor(14467964);
        // The offset is gaugeScale times fuelLeft/fuel, truncated: scale 45 with 30 of 60 fuel
        // gives 22.5, drawn at 22. Empty fuel puts the marker at gaugeX and full fuel puts it at
        // gaugeX plus the scale.
        g.drawRect(gaugeX + (int) (gaugeScale * (
                        (float) battleScreen.fuelLeft / (float) battleScreen.fuel)),
                gaugeY, 1, 12);
    }

    //----------------------------------------
    // drawLives — отрисовка счёта
    // или количества торпед (чередуются).
    // При менее чем 5 торпедах — красный цвет.
    //----------------------------------------
    public final void drawLives(Graphics g) {
        g.setColor(14467964);
        g.setFont(smallFont);

        // The view toggles only when flashTicks, which is counted outside this method, equals
        // exactly 20; then the other view is chosen and the counter restarts.
        if (battleScreen.torpedoIconVisible) {
            // Показать иконку торпеды + количество
            g.drawImage(torpedoImage, livesX + 1,
                    (iconRowY - torpedoImage.getHeight()) / 2 + livesY, 20);

            if (battleScreen.torpedoes < 5)
                g.setColor(16711680);

            g.drawString("X " + battleScreen.torpedoes,
                    livesX + 2 + torpedoImage.getWidth(), livesY, 20);

            if (battleScreen.flashTicks == 20) {
                battleScreen.torpedoIconVisible = false;
                battleScreen.flashTicks = 0;
            }
        } else {
            if (battleScreen.flashTicks == 20) {
                battleScreen.torpedoIconVisible = true;
                battleScreen.flashTicks = 0;
            }

            // The round score is shown with four digits.
            drawPaddedNumber(g, livesX + 1, livesY,
                    leaderboard.roundScore, 4);
        }
    }

    //----------------------------------------
    // drawPaddedNumber — отрисовка числа с
    // ведущими нулями и знаком (минус или пробел).
    //----------------------------------------
    private static void drawPaddedNumber(Graphics g, int x, int y,
                                         int value, int width) {
        boolean isNegative;
        int digit;
        String numStr;

        // For -42 with width 4 this yields "-0042", and 7 yields " 0007". Numbers longer than the
        // width are not cut, so 12345 gives " 12345".
        if (isNegative = value < 0)
            value = -value;

        numStr = String.valueOf(value);
        int missing = width - numStr.length();

        for (digit = 0; digit < missing; digit++)
            numStr = new StringBuffer().append('0').append(numStr).toString();

        numStr = new StringBuffer()
                .append(isNegative ? '-' : ' ')
                .append(numStr).toString();

        g.setFont(smallFont);
        g.drawString(numStr, x, y, 20);
    }

    //----------------------------------------
    // onPlayerHit — списывает урон торпеды,
    // включает паузу и вибрацию,
    // помечает торпеду на удаление.
    //----------------------------------------
    public final void onPlayerHit(Torpedo torpedo) {
        float[] playerPos = new float[3];
        ((Transformable) playerShip.node).getTranslation(playerPos);

        battleScreen.paused = true;
        canvas.vibrate(1000);

        // Damage is the torpedo's firepower, and health is clamped at 0. The cooldown also stops
        // checkCollisions from counting contacts until it runs out.
        battleScreen.health -= torpedo.firepower;

        if (battleScreen.health < 0)
            battleScreen.health = 0;

        battleScreen.cooldown = battleScreen.cooldownTicks;
        torpedo.markFinished();
    }

    //----------------------------------------
    // onTorpedoHitTarget — обработка попадания
    // торпеды в цель.
    // Если health > 1 — уменьшает его.
    // Иначе — начисляет очки и обрабатывает попадание.
    //----------------------------------------
    public final void onTorpedoHitTarget(SceneObject hitTarget,
                                         Torpedo torpedo, float[] hitPoint) {
        // The hit target must be a Wanderer. Above 1 health it only loses a point, but hitting a
        // group 1 ship still fails the round at once. At 1 or less, the bonus is scored before
        // sinking.
        Wanderer wanderer = (Wanderer) hitTarget;

        if (wanderer.health > 1) {
            if (wanderer.group == 1) {
                requestScreen(7);
                this.statusMessage = "Вы поражаете не то судно";
            }
            wanderer.health--;
        } else {
            applyBonus(wanderer);
            handleTargetHit(wanderer);
        }

        // A buoy is placed at the impact point on every hit, whether or not the ship sinks.
        wanderer.buoyIndex = battleScreen.placeBuoy(hitPoint);
        torpedo.markFinished();
    }

    //----------------------------------------
    // handleTargetHit — если sink() вернул true,
    // проигрывает взрыв и выводит сообщение.
    // При group == 1 — открывает диалог.
    //----------------------------------------
    private void handleTargetHit(Wanderer wanderer) {
        // The sound, the message and the group 1 failure happen only when sink() reports true.
        boolean sank = wanderer.sink();

        if (sank) {
            soundPlayer.play("/audio/explode.amr");
            this.battleScreen.showMessage("Один готов", 65280);

            if (wanderer.group == 1) {
                requestScreen(7);
                this.statusMessage = "Вы поражаете не то судно";
            }
        }
    }

    //----------------------------------------
    // applyBonus — начисление очков
    // в зависимости от типа цели (10–13).
    //----------------------------------------
    private void applyBonus(Wanderer wanderer) {
        // A ship in state 1 earns nothing. Kinds other than 10 to 13 also score nothing.
        // onTorpedoHitTarget calls this before sink().
        if (wanderer.state == 1) return;

        switch (wanderer.kind) {
            case 10:
                leaderboard.addCourier();
                break;
            case 11:
                leaderboard.addTransport();
                break;
            case 12:
                leaderboard.addDestroyer();
                break;
            case 13:
                leaderboard.addBonus();
                break;
        }
    }

    //----------------------------------------
    // shakePlayer — тряска лодки игрока
    // Последовательность смещений по X/Z,
    // по завершении снимает паузу.
    //----------------------------------------
    public final void shakePlayer() {
        // Runs ten steps, 0 to 9. Each five-step cycle moves X by +2, -4, +2 and Z by +2, -4, +2,
        // which return to zero, so the boat ends where it started. The call after step 9 resets
        // the counter, lifts the pause and vibrates.
        if (battleScreen.shakeStep > 9) {
            battleScreen.shakeStep = 0;
            battleScreen.paused = false;
            canvas.vibrate(1000);
            return;
        }

        if (battleScreen.shakeStep == 0
                || battleScreen.shakeStep == 5) {
            ((Transformable) this.playerShip.node)
                    .translate(2.0F, 0.0F, 0.0F);
        }

        if (battleScreen.shakeStep == 1
                || battleScreen.shakeStep == 6) {
            ((Transformable) this.playerShip.node)
                    .translate(-4.0F, 0.0F, 0.0F);
        }

        if (battleScreen.shakeStep == 2
                || battleScreen.shakeStep == 7) {
            ((Transformable) this.playerShip.node)
                    .translate(2.0F, 0.0F, 2.0F);
        }

        if (battleScreen.shakeStep == 3
                || battleScreen.shakeStep == 8) {
            ((Transformable) this.playerShip.node)
                    .translate(0.0F, 0.0F, -4.0F);
        }

        if (battleScreen.shakeStep == 4
                || battleScreen.shakeStep == 9) {
            ((Transformable) this.playerShip.node)
                    .translate(0.0F, 0.0F, 2.0F);
        }

        battleScreen.shakeStep++;
    }

    //----------------------------------------
    // updateBackgroundCrop — сдвиг видимой
    // части фона по углу cropDegrees.
    //----------------------------------------
    public final void updateBackgroundCrop() {
        // The heading picks the crop start: an image 512 wide at heading 90 starts at 256. Half
        // the image width is shown, wrapping because of the repeat mode.
        int cropOffset = imageWidth * battleScreen.compassHeading / 180;
        Background bg = (Background) background;
        bg.setCrop(cropOffset, 0, imageWidth / 2, imageHeight);
    }
}
