/*
 * Static M3G helpers: load the first World in a resource, duplicate template meshes into a group,
 * turn yaw angles into x/z vectors, and pick along a ray ahead of a node. findNearestTarget reuses
 * one RayIntersection on every call, so each pick overwrites the previous result.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class Scene3D {

	/**
	 * Returns the first World among the loaded root objects, or null if there is none or an
	 * IOException occurs.
	 */
	public static World loadWorld(String path) {
		try {
			Object3D[] objs;
			int i = (objs = Loader.load(path)).length;
			
			for (int j = 0; j < i; j++)
				if (objs[j] instanceof World) return (World) objs[j];
			
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public static float[] findNearestTarget(Node node, Group group, int scope) {
		float[] result = new float[3];
		result[0] = 0.0F;
		float[] pos = getTranslationArray(node);
		float yaw = getYaw(node);
		// Length -1 makes the ray point opposite to toVector's positive direction; for yaw 0 that
		// is (0, -1), down the negative z axis.
		float[] dir = toVector(yaw, -1.0F);
		float maxDist = 6.0F;
		// Turns off the node's own picking so the ray cannot hit its source; both return paths
		// turn it back on.
		node.setPickingEnable(false);
		if ((group.pick(scope, 
						pos[0], pos[1], pos[2], 
						dir[0], 0.0F, dir[1], 
						rayHit)) && 
			(rayHit.getDistance() < maxDist)) {
			node.setPickingEnable(true);
			// The result is {user id, x, z} of the hit point. Hits 6 units or farther count as
			// misses and leave result[0] at 0.
			result[0] = ((Object3D) rayHit.getIntersected()).getUserID();
			result[1] = dir[0] * rayHit.getDistance() + pos[0];
			result[2] = dir[1] * rayHit.getDistance() + pos[2];
			return result;
		}
		node.setPickingEnable(true);
		return result;
	}
	
	/**
	 * Create vector based on an angle and length
	 * @param deg - angle in degrees
	 * @param len - length
	 */
	public static float[] toVector(float deg, float len) {
		// 0.017453292 is π/180. For example, deg 90 and len 2 give about (2, 0): the first
		// component comes from sine (x), the second from cosine (z).
		float rad = deg * 0.017453292F;
		return new float[]{(float) Math.sin(rad) * len, (float) Math.cos(rad) * len};
	}
	
	public static float[] toPerpendicularVector(float deg, float len) {
		// Adds 90 degrees, so deg 0 and length 1 give (1, 0).
		return toVector(deg + 90.0F, len);
	}
	
	public static Image loadImage(String path) {
		try {
			return javax.microedition.lcdui.Image.createImage(path);
		} catch (Exception e) {
			// Any failure while creating the image yields null.
			return null;
		}
	}
	
	/**
	 * Add child to group by duplicating given mesh
	 */
	public static Mesh spawnMesh(
			Mesh source, 
			int userId, 
			Group target, 
			float[] position, 
			float[] rotation) 
	{
		((Node) source).setRenderingEnable(true);
		// The template is enabled only while it is copied, so the copy renders; afterward the
		// template stays disabled.
		Mesh spawned = (Mesh) ((Object3D) source).duplicate();
		((Node) source).setRenderingEnable(false);
		((Object3D) spawned).setUserID(userId);
		((Transformable) spawned).setOrientation(
				rotation[0], rotation[1], rotation[2], rotation[3]);
		((Transformable) spawned).setTranslation(
				position[0], position[1], position[2]);
		target.addChild(spawned);
		return spawned;
	}
	
	public static float getYaw(Node node) {
		float[] ori = getOrientationArray(node);
		// Orientation is {angle, ax, ay, az}. When ay is exactly -1, a turn of θ about -y is a
		// turn of -θ about +y, so the angle is negated.
		if (ori[2] == -1.0F) return ori[0] * -1.0F; return ori[0];
	}

	private static float[] getOrientationArray(Node node) {
		float[] ori = new float[4];
		((Transformable) node).getOrientation(ori);
		return ori;
	}

	private static float[] getTranslationArray(Node node) {
		float[] trans = new float[3];
		((Transformable) node).getTranslation(trans);
		return trans;
	}

	private static final RayIntersection rayHit;

	static {
		rayHit = new RayIntersection();
	}
}
