// Stand-in for the phone's JSR-184 (M3G) Appearance: compositing and polygon modes.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private CompositingMode compositingMode;
	private PolygonMode polygonMode;

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	final void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	Object3D[] references() {
		return new Object3D[] {compositingMode, polygonMode};
	}
}
