// Stand-in for the phone's JSR-184 (M3G) Loader: reads uncompressed M3G files holding the object
// types of the game's placeholder models (World, Camera, Light, Mesh, Appearance, PolygonMode,
// VertexArray, VertexBuffer, TriangleStripArray).
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Parses uncompressed M3G files into objects and returns those that no other object of the file
 * references. Unlike the M3G Loader, it throws IOException on compressed sections, on types
 * outside its list and on some encodings, and it keeps only some fields of each object.
 */
public class Loader {
	private static final byte[] IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

	private DataInputStream data;
	// index 0 is null, index 1 the header object
	private final Vector objects = new Vector();
	private final Vector referenced = new Vector();

	private Loader() {
		objects.addElement(null);
	}

	// The root objects of a resource: those that no other object of the file references
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		DataInputStream file = new DataInputStream(in);
		byte[] identifier = new byte[IDENTIFIER.length];
		file.readFully(identifier);
		for (int i = 0; i < IDENTIFIER.length; i++)
			if (identifier[i] != IDENTIFIER[i])
				throw new IOException("not an M3G file: " + name);
		Loader loader = new Loader();
		int compression;
		while ((compression = file.read()) != -1) {
			loader.data = file;
			if (compression != 0)
				throw new IOException("compressed section");
			loader.readInt();
			byte[] section = new byte[loader.readInt()];
			file.readFully(section);
			loader.readInt();
			loader.data = new DataInputStream(new ByteArrayInputStream(section));
			while (loader.data.available() > 0)
				loader.readObject();
		}
		file.close();
		Vector roots = new Vector();
		for (int i = 1; i < loader.objects.size(); i++) {
			Object object = loader.objects.elementAt(i);
			if (object != null && !loader.referenced.contains(object))
				roots.addElement(object);
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private void readObject() throws IOException {
		int type = data.readUnsignedByte();
		int length = readInt();
		Object3D object;
		switch (type) {
		case 0: // header
			data.skipBytes(length);
			objects.addElement(null);
			return;
		case 3:
			Appearance appearance = new Appearance();
			readObject3D(appearance);
			data.readByte();
			appearance.setCompositingMode((CompositingMode) readReference());
			readReference();
			appearance.setPolygonMode((PolygonMode) readReference());
			readReference();
			for (int textures = readInt(); textures > 0; textures--)
				readReference();
			object = appearance;
			break;
		case 5:
			Camera camera = new Camera();
			readNode(camera);
			// A generic projection matrix is read and dropped, so the camera gets no projection,
			// where M3G would apply the matrix.
			if (data.readUnsignedByte() == 48)
				readFloats(16);
			else
				camera.setPerspective(readFloat(), readFloat(), readFloat(), readFloat());
			object = camera;
			break;
		case 8:
			PolygonMode polygonMode = new PolygonMode();
			readObject3D(polygonMode);
			polygonMode.setCulling(data.readUnsignedByte());
			data.skipBytes(5);
			object = polygonMode;
			break;
		case 11:
			object = readStrips();
			break;
		case 12:
			Light light = new Light();
			readNode(light);
			readFloats(3);
			// Only the colour is kept; the attenuation, mode, intensity and spot values are
			// skipped, while M3G applies them.
			light.setColor(data.readUnsignedByte() << 16 | data.readUnsignedByte() << 8 | data.readUnsignedByte());
			data.readByte();
			readFloats(3);
			object = light;
			break;
		case 14:
			object = readMesh();
			break;
		case 20:
			object = readVertexArray();
			break;
		case 21:
			object = readVertexBuffer();
			break;
		case 22:
			World world = new World();
			readGroup(world);
			// The world's active camera is read and dropped, where M3G would set it.
			readReference();
			world.setBackground((Background) readReference());
			object = world;
			break;
		default:
			throw new IOException("unsupported object type " + type);
		}
		objects.addElement(object);
	}

	private void readObject3D(Object3D object) throws IOException {
		object.setUserID(readInt());
		// Animation tracks and user parameters are skipped, so no object carries them, unlike M3G.
		for (int tracks = readInt(); tracks > 0; tracks--)
			readReference();
		for (int parameters = readInt(); parameters > 0; parameters--) {
			readInt();
			data.skipBytes(readInt());
		}
	}

	private void readNode(Node node) throws IOException {
		readObject3D(node);
		if (data.readBoolean()) {
			float[] translation = readFloats(3);
			float[] scale = readFloats(3);
			float angle = readFloat();
			float[] axis = readFloats(3);
			node.setTranslation(translation[0], translation[1], translation[2]);
			node.setScale(scale[0], scale[1], scale[2]);
			node.setOrientation(angle, axis[0], axis[1], axis[2]);
		}
		if (data.readBoolean())
			throw new IOException("general transforms are not read");
		node.setRenderingEnable(data.readBoolean());
		node.setPickingEnable(data.readBoolean());
		data.readByte();
		node.setScope(readInt());
		if (data.readBoolean())
			data.skipBytes(10);
	}

	private void readGroup(Group group) throws IOException {
		readNode(group);
		for (int children = readInt(); children > 0; children--)
			group.addChild((Node) readReference());
	}

	private Mesh readMesh() throws IOException {
		Mesh mesh = new Mesh(null, null, null);
		readNode(mesh);
		mesh.vertices = (VertexBuffer) readReference();
		int count = readInt();
		mesh.submeshes = new IndexBuffer[count];
		mesh.appearances = new Appearance[count];
		for (int i = 0; i < count; i++) {
			mesh.submeshes[i] = (IndexBuffer) readReference();
			mesh.appearances[i] = (Appearance) readReference();
		}
		return mesh;
	}

	private VertexArray readVertexArray() throws IOException {
		VertexArray array = new VertexArray();
		readObject3D(array);
		int size = data.readUnsignedByte();
		array.components = data.readUnsignedByte();
		if (data.readUnsignedByte() != 0)
			throw new IOException("delta encoded vertices are not read");
		array.values = new short[(data.readUnsignedByte() | data.readUnsignedByte() << 8) * array.components];
		for (int i = 0; i < array.values.length; i++)
			array.values[i] = size == 1 ? data.readByte() : (short) (data.readUnsignedByte() | data.readByte() << 8);
		return array;
	}

	private VertexBuffer readVertexBuffer() throws IOException {
		VertexBuffer buffer = new VertexBuffer();
		readObject3D(buffer);
		data.readInt();
		// Only positions with their bias and scale are kept; normals, colours and texture
		// coordinates are dropped, unlike M3G.
		buffer.positions = (VertexArray) readReference();
		buffer.bias = readFloats(3);
		buffer.scale = readFloat();
		readReference();
		readReference();
		for (int arrays = readInt(); arrays > 0; arrays--) {
			readReference();
			readFloats(4);
		}
		return buffer;
	}

	private TriangleStripArray readStrips() throws IOException {
		TriangleStripArray strips = new TriangleStripArray();
		readObject3D(strips);
		if (data.readUnsignedByte() != 128)
			throw new IOException("only explicit 32 bit indices are read");
		int[] indices = new int[readInt()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = readInt();
		int[] lengths = new int[readInt()];
		for (int i = 0; i < lengths.length; i++)
			lengths[i] = readInt();
		strips.setStrips(indices, lengths);
		return strips;
	}

	private Object3D readReference() throws IOException {
		Object3D object = (Object3D) objects.elementAt(readInt());
		if (object != null)
			referenced.addElement(object);
		return object;
	}

	private int readInt() throws IOException {
		return data.readUnsignedByte() | data.readUnsignedByte() << 8 | data.readUnsignedByte() << 16 | data.readUnsignedByte() << 24;
	}

	private float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	private float[] readFloats(int count) throws IOException {
		float[] values = new float[count];
		for (int i = 0; i < count; i++)
			values[i] = readFloat();
		return values;
	}
}
