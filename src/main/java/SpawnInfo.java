/**
 * One enemy ship waiting to spawn: its kind, speed, health, group, firepower, chase mode, and
 * shipsGoneBefore, the number of lost ships after which spawnDueShips brings it in. The position
 * and orientation arrays are kept by reference; copyPosition and copyOrientation copy 3 and 4
 * floats into the caller's arrays.
 */
public final class SpawnInfo {

	public int kind;
	private float[] position;
	private float[] orientation;
	public float speed;
	public int health;
	public int group;
	public int firepower;
	public int shipsGoneBefore;
	public int chaseMode = -1;
	
	public SpawnInfo(int kind, 
					 float[] position, 
					 float[] orientation, 
					 float speed, 
					 int health, 
					 int group, 
					 int firepower, 
					 int shipsGoneBefore, 
					 int chaseMode) {
		this.kind = kind;
		this.position = position;
		this.orientation = orientation;
		this.speed = speed;
		this.health = health;
		this.group = group;
		this.firepower = firepower;
		this.shipsGoneBefore = shipsGoneBefore;
		this.chaseMode = chaseMode;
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
