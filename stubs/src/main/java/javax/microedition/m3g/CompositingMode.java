// Stand-in for the phone's JSR-184 (M3G) CompositingMode: holds blending and depth flags.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	private int blending = 68;
	private boolean depthTest = true;
	private boolean depthWrite = true;

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTest = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}
}
