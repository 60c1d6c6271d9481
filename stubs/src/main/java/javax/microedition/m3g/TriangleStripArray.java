// Stand-in for the phone's JSR-184 (M3G) TriangleStripArray: strips of explicit vertex indices.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	private int[] triangles;

	TriangleStripArray() {
	}

	final void setStrips(int[] indices, int[] stripLengths) {
		int count = 0;
		// Strips shorter than 3 add no triangles; M3G throws IllegalArgumentException instead.
		for (int s = 0; s < stripLengths.length; s++)
			count += Math.max(0, stripLengths[s] - 2);
		triangles = new int[count * 3];
		int first = 0;
		int t = 0;
		for (int s = 0; s < stripLengths.length; s++) {
			for (int i = first; i < first + stripLengths[s] - 2; i++) {
				triangles[t++] = indices[i];
				triangles[t++] = indices[i + 1];
				triangles[t++] = indices[i + 2];
			}
			first += stripLengths[s];
		}
	}

	int[] triangles() {
		return triangles;
	}
}
