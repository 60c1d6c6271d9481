// Stand-in for the phone's JSR-184 (M3G) Transformable: translation, orientation and scale.
package javax.microedition.m3g;

/**
 * Keeps a translation, a unit quaternion orientation and a per-axis scale, and maps pick rays into
 * node space by undoing them in that order; unlike M3G, whose Transformable also holds a generic
 * 4x4 transform component set with setTransform, this stub has no such component and no
 * composite-transform methods.
 */
public abstract class Transformable extends Object3D {
	private float[] translation = {0.0F, 0.0F, 0.0F};
	private float[] scale = {1.0F, 1.0F, 1.0F};
	// orientation as a unit quaternion x, y, z, w
	private double[] rotation = {0.0, 0.0, 0.0, 1.0};

	public void setTranslation(float x, float y, float z) {
		translation[0] = x;
		translation[1] = y;
		translation[2] = z;
	}

	public void translate(float x, float y, float z) {
		setTranslation(translation[0] + x, translation[1] + y, translation[2] + z);
	}

	public void getTranslation(float[] xyz) {
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setScale(float x, float y, float z) {
		scale[0] = x;
		scale[1] = y;
		scale[2] = z;
	}

	public void scale(float x, float y, float z) {
		setScale(scale[0] * x, scale[1] * y, scale[2] * z);
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		rotation = quaternion(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		double[] q = rotation;
		double[] r = quaternion(angle, ax, ay, az);
		rotation = new double[] {
				q[3] * r[0] + q[0] * r[3] + q[1] * r[2] - q[2] * r[1],
				q[3] * r[1] - q[0] * r[2] + q[1] * r[3] + q[2] * r[0],
				q[3] * r[2] + q[0] * r[1] - q[1] * r[0] + q[2] * r[3],
				q[3] * r[3] - q[0] * r[0] - q[1] * r[1] - q[2] * r[2]};
	}

	// Angle in degrees followed by the unit axis; the identity gives angle 0 about Y
	public void getOrientation(float[] angleAxis) {
		double w = Math.max(-1.0, Math.min(1.0, rotation[3]));
		double length = Math.sqrt(rotation[0] * rotation[0] + rotation[1] * rotation[1] + rotation[2] * rotation[2]);
		if (length < 1e-9) {
			angleAxis[0] = 0.0F;
			angleAxis[1] = 0.0F;
			angleAxis[2] = 1.0F;
			angleAxis[3] = 0.0F;
			return;
		}
		angleAxis[0] = (float) Math.toDegrees(2.0 * Math.acos(w));
		for (int i = 0; i < 3; i++)
			angleAxis[i + 1] = (float) (rotation[i] / length);
	}

	public Object3D duplicate() {
		Transformable copy = (Transformable) super.duplicate();
		copy.translation = (float[]) translation.clone();
		copy.scale = (float[]) scale.clone();
		return copy;
	}

	// Maps a ray {origin, direction} of the parent's space into this node's space
	final double[] toLocal(double[] ray) {
		double[] local = new double[6];
		for (int part = 0; part < 6; part += 3) {
			double[] v = new double[3];
			for (int i = 0; i < 3; i++)
				v[i] = ray[part + i] - (part == 0 ? translation[i] : 0.0F);
			v = rotate(new double[] {-rotation[0], -rotation[1], -rotation[2], rotation[3]}, v);
			for (int i = 0; i < 3; i++)
				local[part + i] = v[i] / scale[i];
		}
		return local;
	}

	private static double[] rotate(double[] q, double[] v) {
		// v + 2w (u x v) + 2 u x (u x v), u being the vector part of q
		double cx = q[1] * v[2] - q[2] * v[1];
		double cy = q[2] * v[0] - q[0] * v[2];
		double cz = q[0] * v[1] - q[1] * v[0];
		return new double[] {
				v[0] + 2.0 * (q[3] * cx + q[1] * cz - q[2] * cy),
				v[1] + 2.0 * (q[3] * cy + q[2] * cx - q[0] * cz),
				v[2] + 2.0 * (q[3] * cz + q[0] * cy - q[1] * cx)};
	}

	private static double[] quaternion(float angle, float ax, float ay, float az) {
		double length = Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0.0F)
			return new double[] {0.0, 0.0, 0.0, 1.0};
		if (length == 0.0)
			throw new IllegalArgumentException("zero rotation axis");
		double half = Math.toRadians(angle) / 2.0;
		double s = Math.sin(half) / length;
		return new double[] {ax * s, ay * s, az * s, Math.cos(half)};
	}
}
