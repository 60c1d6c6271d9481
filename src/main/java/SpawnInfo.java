public final class SpawnInfo {

	public int kind;
	private float[] position;
	private float[] orientation;
	public float speed;
	public int health;
	public int group;
	public int count;
	public int id;
	public int owner = -1;
	
	public SpawnInfo(int k, 
					 float[] pos, 
					 float[] ori, 
					 float s, 
					 int hp, 
					 int g, 
					 int c, 
					 int tid, 
					 int ow) {
		kind = k;
		position = pos;
		orientation = ori;
		speed = s;
		health = hp;
		group = g;
		count = c;
		id = tid;
		owner = ow;
	}

	public final void copyPosition(float[] dst) {
		dst[0] = position[0];
		dst[1] = position[1];
		dst[2] = position[2];
	}

	public final void copyOrientation(float[] dst) {
		dst[0] = orientation[0];
		dst[1] = orientation[1];
		dst[2] = orientation[2];
		dst[3] = orientation[3];
	}
}
