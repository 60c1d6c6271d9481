// Stand-in for the phone's JSR-184 (M3G) Mesh: a shape of triangle strips with its appearances.
package javax.microedition.m3g;

public class Mesh extends Node {
	VertexBuffer vertices;
	IndexBuffer[] submeshes;
	Appearance[] appearances;

	/**
	 * Nulls and arrays of unequal length are accepted here, where M3G's Mesh constructor throws.
	 */
	public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
		this.vertices = vertices;
		this.submeshes = submeshes;
		this.appearances = appearances;
	}

	Object3D[] references() {
		Object3D[] all = new Object3D[1 + submeshes.length + appearances.length];
		all[0] = vertices;
		System.arraycopy(submeshes, 0, all, 1, submeshes.length);
		System.arraycopy(appearances, 0, all, 1 + submeshes.length, appearances.length);
		return all;
	}

	// Ray against every triangle (Moller-Trumbore); distances are in units of the ray's direction
	boolean pick(int scope, double[] ray, RayIntersection ri) {
		if ((getScope() & scope) == 0)
			return false;
		boolean hit = false;
		for (int s = 0; s < submeshes.length; s++) {
			int[] triangles = submeshes[s].triangles();
			for (int t = 0; t < triangles.length; t += 3) {
				double[] a = vertices.position(triangles[t]);
				double[] e1 = minus(vertices.position(triangles[t + 1]), a);
				double[] e2 = minus(vertices.position(triangles[t + 2]), a);
				double[] dir = {ray[3], ray[4], ray[5]};
				double[] p = cross(dir, e2);
				double det = dot(e1, p);
				if (Math.abs(det) < 1e-12)
					continue;
				double[] o = minus(new double[] {ray[0], ray[1], ray[2]}, a);
				double u = dot(o, p) / det;
				double[] q = cross(o, e1);
				double v = dot(dir, q) / det;
				double distance = dot(e2, q) / det;
				if (u >= 0 && v >= 0 && u + v <= 1 && distance >= 0 && distance < ri.getDistance()) {
					ri.set(this, (float) distance);
					hit = true;
				}
			}
		}
		return hit;
	}

	private static double[] minus(double[] a, double[] b) {
		return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
