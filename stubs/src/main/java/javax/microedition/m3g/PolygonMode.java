// Stand-in for the phone's JSR-184 (M3G) PolygonMode: holds the culling mode.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	private int culling = 160;

	public void setCulling(int culling) {
		this.culling = culling;
	}
}
