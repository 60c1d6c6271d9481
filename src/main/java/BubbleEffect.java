/*
 * Drives a 30-sprite M3G particle burst under one Group. A shared texture pair and two appearances
 * are built once, the constructor adds every sprite to the group, and reset returns them to their
 * starting bubble state. Each updateParticles call advances an internal clock by 100. For ten
 * calls it swells the whole group, then it turns sprites into rising foam four at a time, then it
 * recycles two per call. Once the time set by setLifetime passes and every sprite has been hidden,
 * it returns false and stops the group rendering.
 */
import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

public final class BubbleEffect {

  private static Image2D bubbleImage;
  private static Image2D foamImage;
  private static Appearance bubbleAppearance;
  private static Appearance foamAppearance;
  private static final float STAGGER = 1.0F;
  private static final float FOAM_GROWTH = 0.9F;
  private static final float INITIAL_SCALE = 0.2F;
  private static final Random random = new Random();
  private Sprite3D[] sprites = new Sprite3D[30];
  private int activeCount;
  private int nextSprite;
  private int time;
  /**
   * Clock value after which recycled sprites are hidden instead of respawned; MAX_VALUE keeps the
   * effect running until setLifetime is called.
   */
  private int emitUntil = Integer.MAX_VALUE;
  /**
   * Uniform scale of the whole group, multiplied up only during the first ten updates.
   */
  private float scale = INITIAL_SCALE;
  public Group group = new Group();
  public boolean visible;

  static {
    // Build a 16x16 radial gradient as RGBA and as a luminance/alpha texture
    byte[] rgba = new byte[1024];
    byte[] alpha = new byte[256];
    int ri = 0;
    int ai = 0;

    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        float dx = x - 8.0F;
        float dy = y - 8.0F;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Falls off linearly to zero at radius 10: the centre pixel (dist 0) gets 1.0 and red 255,
        // a pixel at (8,0) with dist 8 gets 0.2 and red 51, and corners beyond radius 10 get 0.
        float intensity = Math.max((10.0F - dist) * 0.1F, 0.0F);

        rgba[ri++] = (byte) (int) (intensity * 255.0F);
        rgba[ri++] = (byte) (int) (intensity * 64.0F);
        rgba[ri++] = (byte) (int) (intensity * 16.0F);
        // -1 stores 0xFF, so every bubble texel is fully opaque.
        rgba[ri++] = -1;
        // Inverse ramp: 255 at the rim down to 215 at the centre.
        alpha[ai++] = (byte) (int) (255.0F - intensity * 40.0F);
      }
    }

    // 1024 bytes hold four bytes per texel for 16x16, matching format 100; the foam image takes
    // one byte per texel.
    bubbleImage = new Image2D(100, 16, 16, rgba);
    foamImage = new Image2D(97, 16, 16, alpha);

    bubbleAppearance = new Appearance();
    CompositingMode addMode;
    (addMode = new CompositingMode()).setBlending(65);
    // Bubble sprites neither test nor write depth, so they draw over earlier geometry and never
    // hide what is drawn after them; foam keeps the default depth settings.
    addMode.setDepthTestEnable(false);
    addMode.setDepthWriteEnable(false);
    bubbleAppearance.setCompositingMode(addMode);

    foamAppearance = new Appearance();
    CompositingMode alphaMode;
    (alphaMode = new CompositingMode()).setBlending(66);
    foamAppearance.setCompositingMode(alphaMode);
  }

  public BubbleEffect() {
    for (int i = 0; i < 30; i++) {
      Sprite3D sp;
      (sp = new Sprite3D(true, bubbleImage, bubbleAppearance)).setPickingEnable(false);
      sprites[i] = sp;
      group.addChild(sp);
    }

    reset();
  }

  public final void reset() {
    activeCount = 0;
    nextSprite = 0;
    time = 0;
    emitUntil = Integer.MAX_VALUE;
    scale = INITIAL_SCALE;

    for (int i = 0; i < 30; i++) {
      Sprite3D sp;
      (sp = sprites[i]).setImage(bubbleImage);
      sp.setAppearance(bubbleAppearance);
      sp.setRenderingEnable(true);
      // Scatters each sprite within ±0.5 of the origin on x and y.
      sp.setTranslation((random.nextFloat() - 0.5F) * STAGGER, (random.nextFloat() - 0.5F) * STAGGER, 0.0F);
      sp.setScale(1.0F, 1.0F, 1.0F);
    }

    group.setScale(scale, scale, scale);
    visible = true;
    group.setRenderingEnable(true);
  }

  public final void setLifetime(int lifetime) {
    // Lifetime is in the same units as time, which grows by 100 per update, so setLifetime(2000)
    // allows 20 more updates of respawning.
    emitUntil = time + lifetime;
  }

  public final boolean updateParticles() {

    // t reaches 1.0 on the eleventh call (time 1000).
    float t = time * 0.001F;
    boolean active = false;

    // Recycling starts only once all 30 sprites are foam. Two sprites per call are taken in order
    // from nextSprite, and since the loop runs upward, one match can move nextSprite onto the very
    // next index in the same pass.
    int spawnBudget = activeCount == 30 ? 2 : 0;

    for (int i = 0; i < activeCount; i++) {
      Sprite3D sp;

      // Hidden sprites are skipped entirely, so only rendered ones keep the effect active.
      if ((sp = sprites[i]).isRenderingEnabled()) {
        active = true;

        if (i == nextSprite && spawnBudget != 0) {
          if (time < emitUntil) {
            // Before emitUntil the sprite restarts at the origin at scale 0.4; afterwards it is
            // hidden for good.
            sp.setTranslation(0.0F, 0.0F, 0.0F);
            sp.setScale(0.4F, 0.4F, 0.4F);
          } else {
            sp.setRenderingEnable(false);
          }

          if (++nextSprite == 30) {
            nextSprite = 0;
          }

          spawnBudget--;
        } else {
          // Other sprites rise 0.08 per call with an x jitter of ±0.05.
          sp.translate((random.nextFloat() - 0.5F) * 0.1F, 0.08F, 0.0F);
        }

        // Every rendered sprite shrinks to 90% each call, so a respawned one ends this call at
        // 0.36.
        sp.scale(FOAM_GROWTH, FOAM_GROWTH, FOAM_GROWTH);
      }
    }

    if (t < 1.0F) {
      // Growth factor fades from 1.9 at t = 0 to 1.09 at t = 0.9, so scale goes 0.2, then 0.38,
      // then about 0.69 over the first two calls.
      scale *= 1.0F + FOAM_GROWTH * (1.0F - t);
    } else {
      // After the swell, four more sprites join as foam per call: 0, 4, 8 ... 28, then 30, clamped
      // at the array size.
      int toActivate = Math.min(activeCount + 4, 30);

      for (int i = activeCount; i < toActivate; i++) {
        Sprite3D sp;
        (sp = sprites[i]).setImage(foamImage);
        sp.setAppearance(foamAppearance);
        sp.setTranslation(0.0F, 0.0F, 0.0F);
        sp.setScale(0.4F, 0.4F, 0.4F);
      }

      activeCount = toActivate;
    }

    // While any sprite is still waiting to become foam, the effect counts as active.
    if (activeCount < 30) {
      active = true;
    }

    // Sprites not yet converted jitter by up to ±0.05 on x and y.
    for (int i = activeCount; i < 30; i++) {
      Sprite3D sp;
      (sp = sprites[i]).translate((random.nextFloat() - 0.5F) * 0.1F, (random.nextFloat() - 0.5F) * 0.1F, 0.0F);
    }

    time += 100;
    group.setScale(scale, scale, scale);

    // The effect turns itself off only when all 30 sprites are foam and every one has been hidden;
    // reset restores it.
    if (!active) {
      visible = false;
      group.setRenderingEnable(false);
    }

    return active;
  }
}
