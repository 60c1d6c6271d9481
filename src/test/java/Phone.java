import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// A run of the game on MicroEmulator's device without a window, driven as the emulator drives it:
// key codes into GameCanvas.keyPressed, ticks through runGameLoop, each tick painted into an image.
final class Phone {
	/**
	 * Key codes as the emulator's device reports them; game keys are negative.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static boolean emulatorStarted;

	final GameMidlet midlet;
	final GameCanvas canvas;
	final BattleScreen2 game;
	private final Image image;
	private Recorder frame;

	// A new start of the game on a width x height screen; the record stores are kept
	Phone(int width, int height) {
		startEmulator();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// Sets the device screen to width × height so the canvas takes that size.
		display.setDisplayRectangle(new Rectangle(0, 0, width, height));
		display.setDisplayPaintable(new Rectangle(0, 0, width, height));
		set(BattleScreen2.class, null, "instance", null);
		set(ScoreBoard.class, null, "instance", null);
		// Static flags carry over between tests, so they are reset here.
		BattleScreen2.soundEnabled = true;
		GameCanvas.vibrationEnabled = true;
		midlet = new GameMidlet();
		canvas = new GameCanvas(midlet);
		game = BattleScreen2.getInstance();
		image = Image.createImage(width, height);
	}

	Phone() {
		this(176, 220);
	}

	static void startEmulator() {
		if (!emulatorStarted) {
			Headless.main(new String[0]);
			emulatorStarted = true;
		}
	}

	int screen() {
		return game.screenId;
	}

	BattleScreen mission() {
		return game.battleScreen;
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			canvas.runGameLoop();
			// A new Recorder per tick means shown and rectangle see only the last frame. Tick at
			// least once before calling them, or frame is null.
			frame = new Recorder(image.getGraphics());
			canvas.paint(frame);
		}
	}

	void press(int key) {
		// Release and one tick follow, so the key's effect is already painted.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		tick(1);
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	// Past the splash images to the main menu
	Phone toMenu() {
		tick(1);
		// Two presses skip the two splash images.
		press(Canvas.KEY_NUM5, 2);
		return this;
	}

	// From the main menu: the item that many steps down
	void pick(int item) {
		// 0 fires on the first item.
		press(Canvas.KEY_NUM8, item);
		press(FIRE);
	}

	// From the main menu: "Старт", then through the briefing into mission 1
	Phone toMission() {
		return toMission(1);
	}

	// From the main menu: the campaign as if it were at that mission, through the results and the briefing
	Phone toMission(int number) {
		// Start runs the mission after missionNumber, hence number - 1.
		game.missionNumber = number - 1;
		pick(0);
		tick(2);
		// At most 10 presses through the results and briefing, stopping at the mission screen (2).
		for (int i = 0; i < 10 && screen() != 2; i++)
			press(FIRE);
		return this;
	}

	// Puts the ship that far ahead of the boat, which looks along -z at the start
	void ahead(Wanderer ship, float distance) {
		float[] boat = new float[3];
		game.playerShip.node.getTranslation(boat);
		// Keeps the ship at height 8.5, the height the tests use for ships.
		ship.node.setTranslation(boat[0], 8.5F, boat[2] - distance);
	}

	// Fires when the reload lamp is out, then lets the torpedo run
	void fire() {
		// Clears the reload flag so FIRE launches at once; 12 ticks let the torpedo run.
		mission().reloading = false;
		press(FIRE);
		tick(12);
	}

	int shown(String text) {
		return frame.shown(text);
	}

	int[] rectangle(boolean filled, int color, int y) {
		return frame.rectangle(filled, color, y);
	}

	Wanderer ship(int index) {
		Vector ids = mission().objectIds;
		for (int i = 0; i < ids.size(); i++) {
			SceneObject object = (SceneObject) mission().objects.get(ids.elementAt(i));
			// Counts down only Wanderers, so index is the position among ships in objectIds order.
			if (object instanceof Wanderer && index-- == 0)
				return (Wanderer) object;
		}
		return null;
	}

	int torpedoesAfloat() {
		int count = 0;
		for (int i = 0; i < mission().objectIds.size(); i++)
			if (mission().objects.get(mission().objectIds.elementAt(i)) instanceof Torpedo)
				count++;
		return count;
	}

	// Sounds queued so far (SoundPlayer's queue position, modulo its length)
	static int soundsQueued() {
		// The tail wraps, so callers compare with (n + 1) % 5.
		return ((Integer) get(SoundPlayer.getInstance(), "queueTail")).intValue();
	}

	static Object get(Object owner, String name) {
		return get(owner.getClass(), owner, name);
	}

	/**
	 * getDeclaredField sees only this type's own fields, so inherited ones need their declaring
	 * class here. A failure becomes an AssertionError and fails the test.
	 */
	static Object get(Class type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class type, Object owner, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// Draws through an image's Graphics and notes each string with its color
	// and each rectangle as {filled 1/0, color, x, y, width}
	static final class Recorder extends Graphics {
		private final Graphics g;
		private int color;
		/**
		 * Holds color and text in pairs; shown steps by two.
		 */
		private final Vector texts = new Vector();
		private final Vector rectangles = new Vector();

		Recorder(Graphics g) {
			this.g = g;
		}

		// The color of the first string drawn that contains text, or -1
		int shown(String text) {
			for (int i = 0; i < texts.size(); i += 2)
				if (((String) texts.elementAt(i + 1)).indexOf(text) >= 0)
					return ((Integer) texts.elementAt(i)).intValue();
			return -1;
		}

		// {x, width} of the first rectangle, filled or outlined, of that color at row y; null: none
		int[] rectangle(boolean filled, int color, int y) {
			for (int i = 0; i < rectangles.size(); i++) {
				int[] r = (int[]) rectangles.elementAt(i);
				// The row must match exactly.
				if (r[0] == (filled ? 1 : 0) && r[1] == color && r[3] == y)
					return new int[] {r[2], r[4]};
			}
			return null;
		}

		public void setColor(int rgb) {
			// Drops alpha so colors compare as 0xRRGGBB.
			color = rgb & 0xFFFFFF;
			g.setColor(rgb);
		}

		public void drawString(String text, int x, int y, int anchor) {
			texts.addElement(Integer.valueOf(color));
			texts.addElement(text);
			g.drawString(text, x, y, anchor);
		}

		public void fillRect(int x, int y, int width, int height) {
			rectangles.addElement(new int[] {1, color, x, y, width});
			g.fillRect(x, y, width, height);
		}

		public void setFont(Font font) {
			g.setFont(font);
		}

		public void setClip(int x, int y, int width, int height) {
			g.setClip(x, y, width, height);
		}

		public void translate(int x, int y) {
			g.translate(x, y);
		}

		public void drawRect(int x, int y, int width, int height) {
			rectangles.addElement(new int[] {0, color, x, y, width});
			g.drawRect(x, y, width, height);
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			g.drawLine(x1, y1, x2, y2);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			g.drawImage(img, x, y, anchor);
		}

		public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
		}

		public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
			g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
		}

		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}

		public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
	}
}
