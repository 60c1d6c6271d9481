// Writes the game's placeholder 3D models (src/main/resources/3d) in the M3G file format: blank boxes
// with the user IDs the game finds, standing in for its missing art. Run from the project's root:
//   java stubs/PlaceholderModels.java
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;

public final class PlaceholderModels {
	private static final byte[] IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

	private final ByteArrayOutputStream objects = new ByteArrayOutputStream();
	// the header object is index 1
	private int lastIndex = 1;
	private ByteArrayOutputStream data;

	public static void main(String[] args) throws IOException {
		String dir = args.length > 0 ? args[0] : "src/main/resources/3d";

		PlaceholderModels water = new PlaceholderModels();
		int camera = water.camera(103);
		int light = water.light(102);
		int sea = water.box(114, 0, new int[] {-400, -1, -400, 400, 0, 400});
		water.write(dir + "/water.m3g", camera, new int[] {camera, light, sea});

		PlaceholderModels box = new PlaceholderModels();
		box.write(dir + "/box.m3g", 0, new int[] {box.box(9, 0, new int[] {-3, -2, -10, 3, 2, 10})});

		PlaceholderModels torpedoes = new PlaceholderModels();
		int[] torpedo = {-1, -1, -3, 1, 1, 3};
		torpedoes.write(dir + "/2torpedos.m3g", 0, new int[] {torpedoes.box(13, 8, torpedo), torpedoes.box(24, 19, torpedo)});

		PlaceholderModels carrier = new PlaceholderModels();
		carrier.write(dir + "/carrier2.m3g", 0, new int[] {carrier.box(13, 8, new int[] {-6, -12, -25, 6, 4, 25})});

		PlaceholderModels boats = new PlaceholderModels();
		boats.write(dir + "/3boats.m3g", 0, new int[] {
				boats.box(24, 19, new int[] {-5, -12, -18, 5, 3, 18}),
				boats.box(13, 8, new int[] {-4, -12, -15, 4, 3, 15}),
				boats.box(35, 30, new int[] {-4, -12, -12, 4, 3, 12})});
	}

	// A Mesh of user ID meshId shaped as the box {minX, minY, minZ, maxX, maxY, maxZ},
	// its appearance holding a PolygonMode of user ID polygonModeId (0: none)
	private int box(int meshId, int polygonModeId, int[] b) {
		int polygonMode = 0;
		if (polygonModeId != 0) {
			begin(polygonModeId);
			data.write(160); // culling: back
			data.write(172); // shading: smooth
			data.write(168); // winding: counter-clockwise
			data.write(0);
			data.write(0);
			data.write(1);
			polygonMode = end(8);
		}
		begin(0);
		data.write(0); // layer
		writeInt(0); // compositing mode
		writeInt(0); // fog
		writeInt(polygonMode);
		writeInt(0); // material
		writeInt(0); // textures
		int appearance = end(3);

		begin(0);
		data.write(2); // 16 bit components
		data.write(3);
		data.write(0); // raw
		data.write(8);
		data.write(0);
		for (int corner = 0; corner < 8; corner++)
			for (int axis = 0; axis < 3; axis++) {
				int value = b[((corner >> axis) & 1) * 3 + axis];
				data.write(value & 0xFF);
				data.write((value >> 8) & 0xFF);
			}
		int positions = end(20);

		begin(0);
		writeInt(0xFFFFFFFF); // default color
		writeInt(positions);
		writeFloat(0.0F);
		writeFloat(0.0F);
		writeFloat(0.0F);
		writeFloat(1.0F);
		writeInt(0); // normals
		writeInt(0); // colors
		writeInt(0); // texture coordinates
		int vertices = end(21);

		// one strip of four corners per face
		int[][] faces = {{0, 1, 2, 3}, {4, 5, 6, 7}, {0, 1, 4, 5}, {2, 3, 6, 7}, {0, 2, 4, 6}, {1, 3, 5, 7}};
		begin(0);
		data.write(128); // explicit 32 bit indices
		writeInt(faces.length * 4);
		for (int f = 0; f < faces.length; f++)
			for (int i = 0; i < 4; i++)
				writeInt(faces[f][i]);
		writeInt(faces.length);
		for (int f = 0; f < faces.length; f++)
			writeInt(4);
		int strips = end(11);

		beginNode(meshId, -1);
		writeInt(vertices);
		writeInt(1);
		writeInt(strips);
		writeInt(appearance);
		return end(14);
	}

	private int camera(int id) {
		beginNode(id, -1);
		data.write(50); // perspective
		writeFloat(30.0F);
		writeFloat(1.0F);
		writeFloat(0.1F);
		writeFloat(500.0F);
		return end(5);
	}

	private int light(int id) {
		beginNode(id, -1);
		writeFloat(1.0F);
		writeFloat(0.0F);
		writeFloat(0.0F);
		data.write(255);
		data.write(255);
		data.write(255);
		data.write(129); // directional
		writeFloat(1.0F);
		writeFloat(45.0F);
		writeFloat(0.0F);
		return end(12);
	}

	// A World of these children, then the file: identifier, one uncompressed section, header object, objects
	private void write(String path, int activeCamera, int[] children) throws IOException {
		beginNode(0, -1);
		writeInt(children.length);
		for (int i = 0; i < children.length; i++)
			writeInt(children[i]);
		writeInt(activeCamera);
		writeInt(0); // background
		end(22);

		int objectsLength = 5 + 12 + objects.size();
		int sectionLength = 1 + 4 + 4 + objectsLength + 4;
		ByteArrayOutputStream section = new ByteArrayOutputStream();
		data = section;
		data.write(0); // uncompressed
		writeInt(sectionLength);
		writeInt(objectsLength);
		data.write(0); // header object
		writeInt(12);
		data.write(1); // version 1.0
		data.write(0);
		data.write(0); // no external references
		writeInt(IDENTIFIER.length + sectionLength);
		writeInt(IDENTIFIER.length + sectionLength);
		data.write(0); // authoring field: empty string
		objects.writeTo(section);
		Adler32 checksum = new Adler32();
		checksum.update(section.toByteArray());
		writeInt((int) checksum.getValue());

		FileOutputStream out = new FileOutputStream(path);
		out.write(IDENTIFIER);
		section.writeTo(out);
		out.close();
	}

	private void begin(int userId) {
		data = new ByteArrayOutputStream();
		writeInt(userId);
		writeInt(0); // animation tracks
		writeInt(0); // user parameters
	}

	private void beginNode(int userId, int scope) {
		begin(userId);
		data.write(0); // no component transform
		data.write(0); // no general transform
		data.write(1); // rendering
		data.write(1); // picking
		data.write(255); // alpha factor
		writeInt(scope);
		data.write(0); // no alignment
	}

	private int end(int type) {
		byte[] bytes = data.toByteArray();
		ByteArrayOutputStream body = data;
		data = objects;
		data.write(type);
		writeInt(bytes.length);
		data.write(bytes, 0, bytes.length);
		data = body;
		return ++lastIndex;
	}

	private void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	private void writeInt(int value) {
		for (int shift = 0; shift < 32; shift += 8)
			data.write((value >> shift) & 0xFF);
	}
}
