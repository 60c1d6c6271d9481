/*
 * Detects handset families once from the microedition.platform property by substring match, and
 * records whether the display can control vibration, exposing both as static flags.
 */
import javax.microedition.lcdui.Display;

public final class Device {

  public static final boolean isNokia66x;
  public static final boolean isK500i;
  public static final boolean isSony75Family;
  private static boolean vibrateSupported;

  public static boolean isVibrateSupported() {
    return vibrateSupported;
  }

  public static void initVibrate(Display display) {
    // vibrate(0) requests no vibration and returns false when the vibrator cannot be controlled;
    // until this runs, isVibrateSupported reports false.
    vibrateSupported = display.vibrate(0);
  }

  static {
    String platform;

    platform = System.getProperty("microedition.platform");
    isNokia66x = (platform.indexOf("Nokia663") > -1) | (platform.indexOf("Nokia668") > -1);
    isSony75Family = (platform.indexOf("S65") > -1) | (platform.indexOf("M75") > -1) | (platform.indexOf("CX75") > -1) | (platform.indexOf("CF75") > -1);
    isK500i = platform.indexOf("K500i") > -1;
  }
}
