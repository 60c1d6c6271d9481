// Stand-in for the phone's JSR-184 (M3G) renderer: binds the MIDP Graphics; rendering a World
// clears the viewport to black and draws nothing of the scene.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;
	private int[] viewport = new int[4];

	public static synchronized Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewport = new int[] {x, y, width, height};
	}

	public void render(World world) {
		target.setColor(0x000000);
		target.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
	}

	public void releaseTarget() {
		target = null;
	}
}
