// Stand-in for the phone's JSR-184 (M3G) Camera: holds its projection, renders nothing.
package javax.microedition.m3g;

public class Camera extends Node {
	private float[] perspective = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		perspective = new float[] {fovy, aspectRatio, near, far};
	}
}
