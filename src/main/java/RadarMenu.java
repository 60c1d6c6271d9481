/*
 * Base for animated radar-style menus: subclasses supply the item list and react to selections,
 * while this class draws a background, a blinking red light, two animated sprites and the current
 * item. The constructor loads a 176-wide or 132-wide layout by screen width. onAttach restores the
 * cursor from the game's shared menuSelection, and onDetach writes it back. Input is accepted only
 * once per repaint, and tick drives the periodic ambient sound, the light blink and the sprite
 * frames.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class RadarMenu extends GameTask {

  public final BattleScreen2 game = BattleScreen2.getInstance();
  private final Font font = Font.getFont(0x0020, 1, 16);
  private String[] menuItems;
  private int selectedIndex;
  private Image backgroundImage;
  private Image redLightImage;
  private Sprite radarSprite;
  private Sprite compassSprite;

  /**
   * Baseline of the item text, set per layout in the constructor.
   */
  private int textY;
  private boolean lightOn;
  private int lightTimer;
  private int spriteFrame;
  /**
   * Cleared by update and set again by paint, so at most one key is handled between repaints and
   * extra presses are dropped.
   */
  private boolean ready;
  private long lastSoundTime;

  public RadarMenu() {
    String bgPath;
    String lightPath;
    String radarPath;
    int radarX, radarY;
    String compassPath;
    int compassX, compassY;

    if (BattleScreen2.screenWidth >= 176) {
      bgPath = "/images/176x208/menu.png";
      lightPath = "/images/176x208/redlight.png";
      radarPath = "/images/176x208/menuradar.png";
      radarX = 28;
      radarY = 74;
      compassPath = "/images/176x208/menucompass.png";
      compassX = 109;
      compassY = 70;
      textY = 130;
    } else {
      bgPath = "/images/132x176/menu.png";
      lightPath = "/images/132x176/redlight.png";
      radarPath = "/images/132x176/menuradar.png";
      radarX = 20;
      radarY = 60;
      compassPath = "/images/132x176/menucompass.png";
      compassX = 82;
      compassY = 59;
      textY = 103;
    }

    backgroundImage = Scene3D.loadImage(bgPath);
    redLightImage = Scene3D.loadImage(lightPath);
    // Sprite offsets are measured from the left edge of the centred red-light image.
    int baseX = (BattleScreen2.screenWidth - redLightImage.getWidth()) / 2;

    // Both sprite sheets hold 5 vertically stacked frames
    Image radarImg = Scene3D.loadImage(radarPath);
    // Frame height is a fifth of the sheet, so a 100-pixel-tall sheet gives 20-pixel frames.
    radarSprite = new Sprite(radarImg, radarImg.getWidth(), radarImg.getHeight() / 5);
    radarSprite.setPosition(baseX + radarX, radarY);

    Image compassImg = Scene3D.loadImage(compassPath);
    compassSprite = new Sprite(compassImg, compassImg.getWidth(), compassImg.getHeight() / 5);
    compassSprite.setPosition(baseX + compassX, compassY);
  }

  public final void onAttach() {
    menuItems = getMenuItems();
    selectedIndex = game.menuSelection;
    // An out-of-range saved selection, such as one left from a longer list, falls back to the
    // first item.
    if (selectedIndex < 0 || selectedIndex >= menuItems.length) {
      selectedIndex = 0;
    }
    ready = true;
    // Zero makes the first tick play the ambient sound straight away.
    lastSoundTime = 0L;
  }

  public final void onDetach() {
    game.menuSelection = selectedIndex;
    menuItems = null;
  }

  public final void update(int key) {
    if (!ready) {
      return;
    }

    ready = false;

    if (key == 50 || key == host.keyUp) {
      // Up from the first item wraps to the last, and down from the last wraps to the first; 50
      // and 56 are the '2' and '8' key codes.
      selectedIndex = (selectedIndex == 0) ? menuItems.length - 1 : selectedIndex - 1;
      return;
    }

    if (key == 56 || key == host.keyDown) {
      selectedIndex = (selectedIndex == menuItems.length - 1) ? 0 : selectedIndex + 1;
      return;
    }

    if (key == host.keySoftRight) {
      // onSelect receives 5 for the right soft key, whatever the cursor position.
      onSelect(5);
      return;
    }

    if (key == 53 || key == host.keySoftLeft || host.getGameAction(key) == 8) {
      onSelect(selectedIndex);
      return;
    }
  }

  public final void paint(Graphics g) {
    int centerX = host.gameWidth / 2;

    g.drawImage(backgroundImage, centerX, 0, 17);

    if (lightOn) {
      g.drawImage(redLightImage, centerX, 0, 17);
    }

    radarSprite.paint(g);
    compassSprite.paint(g);

    g.setFont(font);
    g.setColor(0xFFD280);

    int itemX = centerX;
    // On 132-wide screens the text is nudged 3 pixels left.
    if (host.gameWidth == 132) {
      itemX -= 3;
    }

    g.drawString(menuItems[selectedIndex], itemX, textY, 17);
    ready = true;
  }

  public final void tick() {
    long now;

    // The ambient sound repeats at most every 7.5 seconds; SoundPlayer matches this literal path
    // by reference.
    if ((now = System.currentTimeMillis()) - lastSoundTime > 7500L) {
      game.soundPlayer.play("/audio/submarine.amr");
      lastSoundTime = now;
    }

    // The light toggles when lightTimer reaches 13 and then restarts from 1, so it flips every 13
    // ticks.
    if (lightTimer == 13) {
      lightTimer = 0;
      lightOn = !lightOn;
    }

    lightTimer++;

    // Four-tick cycle: the radar advances on one tick and the compass two ticks later, so each
    // steps one frame per four ticks.
    if (spriteFrame == 1) {
      radarSprite.nextFrame();
    } else if (spriteFrame == 3) {
      compassSprite.nextFrame();
    } else if (spriteFrame == 4) {
      spriteFrame = 0;
    }

    spriteFrame++;
  }

  public abstract String[] getMenuItems();

  public abstract void onSelect(int selected);
}
