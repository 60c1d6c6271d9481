// Stand-in for the phone's JSR-184 (M3G) Group: children and picking.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Node child) {
		if (children.removeElement(child))
			child.parent = null;
	}

	Object3D[] references() {
		Object3D[] nodes = new Object3D[children.size()];
		children.copyInto(nodes);
		return nodes;
	}

	public Object3D duplicate() {
		Group copy = (Group) super.duplicate();
		copy.children = new Vector();
		for (int i = 0; i < children.size(); i++)
			copy.addChild((Node) ((Node) children.elementAt(i)).duplicate());
		return copy;
	}

	// Picks the nearest pickable Mesh whose scope shares a bit with scope, the ray in this group's space
	public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri) {
		RayIntersection nearest = ri != null ? ri : new RayIntersection();
		nearest.set(null, Float.MAX_VALUE);
		return pick(scope, new double[] {ox, oy, oz, dx, dy, dz}, nearest);
	}

	boolean pick(int scope, double[] ray, RayIntersection ri) {
		boolean hit = false;
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node) children.elementAt(i);
			if (child.isPickingEnabled() && child.pick(scope, child.toLocal(ray), ri))
				hit = true;
		}
		return hit;
	}
}
