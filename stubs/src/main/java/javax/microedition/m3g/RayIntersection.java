// Stand-in for the phone's JSR-184 (M3G) RayIntersection: the nearest node a pick hit.
package javax.microedition.m3g;

public class RayIntersection {
	private Node intersected;
	private float distance;

	public Node getIntersected() {
		return intersected;
	}

	public float getDistance() {
		return distance;
	}

	final void set(Node intersected, float distance) {
		this.intersected = intersected;
		this.distance = distance;
	}
}
