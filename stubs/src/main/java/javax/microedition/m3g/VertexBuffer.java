// Stand-in for the phone's JSR-184 (M3G) VertexBuffer: scaled and biased positions.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	VertexArray positions;
	float scale;
	float[] bias;

	/**
	 * Package-private, unlike M3G's public constructor.
	 */
	VertexBuffer() {
	}

	Object3D[] references() {
		return new Object3D[] {positions};
	}

	final double[] position(int vertex) {
		double[] p = new double[3];
		for (int i = 0; i < 3; i++)
			p[i] = positions.component(vertex, i) * scale + bias[i];
		return p;
	}
}
