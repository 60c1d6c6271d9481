// Stand-in for the phone's JSR-184 (M3G) Node: scope, picking and rendering flags, parent.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	Node parent;
	private int scope = -1;
	private boolean picking = true;
	private boolean rendering = true;

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public void setPickingEnable(boolean enable) {
		picking = enable;
	}

	public void setRenderingEnable(boolean enable) {
		rendering = enable;
	}

	public boolean isRenderingEnabled() {
		return rendering;
	}

	public Object3D duplicate() {
		Node copy = (Node) super.duplicate();
		copy.parent = null;
		return copy;
	}

	// Tests a ray given in this node's space; keeps the nearest hit in ri
	boolean pick(int scope, double[] ray, RayIntersection ri) {
		return false;
	}

	final boolean isPickingEnabled() {
		return picking;
	}
}
