// Stand-in for the phone's JSR-184 (M3G) VertexArray: 8 or 16 bit vertex components.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	short[] values;
	int components;

	/**
	 * Package-private, unlike M3G's public (vertices, components, size) constructor.
	 */
	VertexArray() {
	}

	final double component(int vertex, int component) {
		return values[vertex * components + component];
	}
}
