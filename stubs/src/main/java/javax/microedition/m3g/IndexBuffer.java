// Stand-in for the phone's JSR-184 (M3G) IndexBuffer: the triangles of a submesh.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
	// Vertex indices, three a triangle
	abstract int[] triangles();
}
