import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class BattleScreen {

	private BattleScreen2 itsMainCanvas;
	public int timeLeft = 0;
	public boolean paused = false;
	private SoundPlayer sound = SoundPlayer.getInstance();
	public Hashtable objects = new Hashtable();
	public Vector objectIds = new Vector();
	public Vector spawns = new Vector();
	private SpawnInfo[] spawnInfos;
	public int nextId = 1000;
	public boolean finished = false;
	public int levelId;
	public String title;
	public String message;
	public int torpedoCount = 0;
	public int hitCount = 0;
	public boolean ended = false;
	public long endTime = 0L;
	public boolean started = false;
	private int targetId;
	
	public static final World boxWorld = Scene3D.loadWorld("/3d/box.m3g");
	
	public World waterWorld = Scene3D.loadWorld("/3d/water.m3g");
	public String missionName;
	private World carrierWorld;
	private World boatWorld;
	public int maxHealth = 5;
	
	/**
	 * Ship health
	 */
	public int health = maxHealth;
	public int cooldown;
	public int spawnLimit = 8;
	public int pendingCount;
	public boolean messageVisible;
	public boolean introDone;
	public int flashTicks;
	public boolean torpedoIconVisible;
	/**
	 * Heading in degrees: compass and sky scroll
	 */
	public int compassHeading;
	private String messageText = "";
	private int messageColor = 65280;
	private int messageWidth = 1;
	private boolean scrolling;
	private int scrollX;
	private int initialTorpedoes = 0;
	
	public int torpedoes = 0;
	public int bonusCount = 0;
	public boolean active = true;
	private int mode = -1;
	private int interval;
	private int aimMode;
	private boolean autoAim;
	private boolean fired = false;
	private long cycleStart = 0L;
	private long launchTime = System.currentTimeMillis();
	
	/**
	 * Set when a torpedo is fired; cleared by {@link #detach()} once
	 * 5 seconds have passed since the shot
	 */
	public boolean reloading = false;
	public boolean sirenOn = false;
	private boolean sirenStarted = false;
	private long sirenStart = System.currentTimeMillis();
	private int reloadElapsed = 0;
	private int sirenElapsed = 0;
	private boolean aimReady = false;
	public int fuel;
	public int fuelLeft;
	public long startTime = System.currentTimeMillis();
	/**
	 * When the current pause began
	 */
	public long lastTick;
	private long now = System.currentTimeMillis();
	public long createdAt = System.currentTimeMillis();
	/**
	 * Time limit in seconds
	 */
	public long timeLimit = 0L;
	private BubbleEffect[] buoys;
	private int buoyIndex;
	private float[][] buoyPositions;

	public BattleScreen(BattleScreen2 canvas) {
		buoys = new BubbleEffect[2];
		buoyIndex = 0;
		buoyPositions = new float[2][3];
		itsMainCanvas = canvas;
		
		// Create particle for buoy
		for (int i = 0; i < 2; i++) {
			buoys[i] = new BubbleEffect();
			((Node) buoys[i].group).setScope(64);
			buoys[i].setLifetime(0);
			((Group) waterWorld).addChild(buoys[i].group);
			buoyPositions[i][0] = 500.0F;
			buoyPositions[i][1] = (float) -100;
			buoyPositions[i][2] = 500.0F;
		}
	}

	public final void getState() {
		for (int i = 0; i < 2; i++) {
			buoys[i].reset();
			buoys[i] = null;
		}
		while (objectIds.size() > 0)
			removeObject(
				(SceneObject) objects.get(
					objectIds.elementAt(0)));
	}

	public final void setupLevel(
			String title, 
			SpawnInfo[] ss, 
			int torpedoes, 
			int cycleInterval, 
			int aim, 
			boolean autoAim,
			long timeLimit, 
			int level, 
			String missionTitle, 
			String message, 
			int health,
			int fuel)
	{
		spawnInfos = new SpawnInfo[ss.length];
		for (int i = 0; i < ss.length; i++)
			spawnInfos[i] = ss[i];
		this.missionName = title;
		this.initialTorpedoes = torpedoes;
		this.torpedoes = this.initialTorpedoes;
		this.interval = cycleInterval;
		this.aimMode = aim;
		this.timeLimit = timeLimit;
		levelId = level;
		this.title = missionTitle;
		maxHealth = health;
		this.health = maxHealth;
		this.autoAim = autoAim;
		this.fuel = fuel;
		fuelLeft = fuel;
		this.message = message;
	}

	public final void onDetach() {
		if (torpedoCount - hitCount <= 0) {
			if (itsMainCanvas.initialAmmo != 1) {
				itsMainCanvas.openDialog(17);
			}
		}
		
		if (fuelLeft <= 0) {
			ended = true;
			endTime = System.currentTimeMillis();
			itsMainCanvas.statusMessage = "Гончилось топливо";
		}

		if ((now - startTime) / 1000L >= timeLimit) {
			ended = true;
			endTime = System.currentTimeMillis();
			itsMainCanvas.statusMessage = "Кончилось время";
		}

		if (health <= 0) {
			ended = true;
			endTime = System.currentTimeMillis();
			itsMainCanvas.statusMessage = "Ваша лодка буль-буль";
		}

		if (ended) {
			boolean sinking = false;
			int i = objectIds.size();

			for (int j = 0; j < i; j++) {
				SceneObject obj = (SceneObject) objects
						.get(objectIds.elementAt(j));
				if (obj.getType() != 10)
					continue;
				Wanderer w = (Wanderer) obj;
				if (w.prevTarget == 0) {
					sinking = true;
					break;
				}
			}

			if (health <= 0)
				sinking = true;
			if (!sinking) {
				ended = false;
				itsMainCanvas.openDialog(17);
			}
		}
	}

	public final void moveBuoy(int buoyId, float[] direction) {
		buoyPositions[buoyId][0] += direction[0];
		buoyPositions[buoyId][1] += direction[1];
		buoyPositions[buoyId][2] += direction[2];
	}

	private void updateBuoys() {
		for (int b = 0; b < 2; b++) {
			BubbleEffect bubble = buoys[b];
			if (bubble.visible) {
				((Transformable) bubble.group).setTranslation(
						buoyPositions[b][0], 
						buoyPositions[b][1], 
						buoyPositions[b][2]);
				bubble.updateParticles();
				((Node) bubble.group).setScope(32);
			}
			((Node) bubble.group).setScope(64);
		}
	}

	public final int placeBuoy(float[] pos) {
		int prevIndex = buoyIndex;
		float[] positon = buoyPositions[buoyIndex];
		
		positon[0] = pos[1];
		positon[1] = 4.5F;
		positon[2] = pos[2];
		
		buoys[buoyIndex].reset();
		buoys[buoyIndex].setLifetime(5000);
		
		buoyIndex = (buoyIndex + 1) % 2;
		
		return prevIndex;
	}

	public final void initialize() {
		if (interval == 0) { 
			cycleStart = 0L;
			return;
		}
		
		if (cycleStart == 0L) {
			cycleStart = System.currentTimeMillis();
			return;
		}
		
		if (System.currentTimeMillis() - cycleStart >= interval) {
			cycleStart = System.currentTimeMillis();
			
			if (aimMode == 1) {
				aimReady = true;
				mode = 1;
				return;
			}
			
			if (aimMode == 2) {
				aimReady = true;
				mode = 2;
				return;
			}
			
			if (aimMode == 0) {
				aimReady = true;
				mode = 3;
				return;
			}
		} else {
			aimReady = false;
		}
	}

	private void launchTorpedo(float[] pos, float[] dir, int counter) {
		Object3D src = Scene3D.loadWorld("/3d/2torpedos.m3g");
		((PolygonMode) src.find(8)).setCulling(160);
		((PolygonMode) src.find(19)).setCulling(160);
		Scene3D.spawnMesh(
				(Mesh) src.find(13), 
				nextId, 
				waterWorld, 
				pos, 
				dir);
		((Mesh) ((Object3D) waterWorld).find(nextId)).setScope(16);
		SceneObject torpedo = new Torpedo(nextId, waterWorld);
		torpedo.setHeading(Scene3D.getYaw(torpedo.node));
		torpedo.collidable = true;
		torpedo.counter = counter;
		objectIds.addElement("" + nextId);
		objects.put("" + nextId, torpedo);
		((Transformable) torpedo.node).translate(0.0F, -7.0F, 0.0F);
		nextId++;
	}

	public final void removeObject(SceneObject node) {
		((Group) waterWorld).removeChild(node.node);
		int tid = node.nodeId;
		objectIds.removeElement("" + tid);
		objects.remove("" + tid);
	}

	public final boolean onAttach() {
		if (torpedoes <= 0) {
			torpedoes = 0;
			showMessage("Не осталось торпед", 65280);
			return false;
		}
		if (reloading) {
			showMessage("Перезагрузка", 65280);
			return false;
		}
		Object3D src = Scene3D.loadWorld("/3d/2torpedos.m3g");
		((PolygonMode) src.find(8)).setCulling(160);
		((PolygonMode) src.find(19)).setCulling(160);
		fired = true;
		reloading = true;
		launchTime = System.currentTimeMillis();
		torpedoes--;
		float[] pos = new float[3];
		float[] dir = new float[4];
		((Transformable) itsMainCanvas.playerShip.node).getTranslation(pos);
		((Transformable) itsMainCanvas.playerShip.node).getOrientation(dir);
		pos[1] = 0.0F;
		Mesh mesh = Scene3D.spawnMesh((Mesh) src.find(24), 
									  nextId, 
									  waterWorld, 
									  pos, 
									  dir);
		((Node) mesh).setScope(8);

		SceneObject torpedo = new Torpedo(nextId, waterWorld);
		torpedo.collidable = false;
		torpedo.setHeading(Scene3D.getYaw(torpedo.node));
		Transformable trans = torpedo.node;
		float[] tpos = new float[3];
		trans.getTranslation(tpos);
		trans.setTranslation(tpos[0], 0.5F, tpos[2]);
		objectIds.addElement("" + nextId);
		objects.put("" + nextId, torpedo);
		nextId++;
		sound.play("/audio/fire.amr");
		Object tmp = null;
		
		// Push the new torpedo three steps ahead along its heading
		float[] vec = Scene3D.toVector(torpedo.heading, 
									   torpedo.velocity);
		for (int i = 0; i < 3; i++)
			((Mesh) ((Object3D) waterWorld).find(nextId - 1)).translate(vec[0], 0.0F, vec[1]);
		
		return true;
	}

	public final void detach() {
		if (reloading) {
			reloadElapsed = (int) (now - launchTime);
			if (reloadElapsed > 5000) { 
				reloading = false;
				reloadElapsed = 0;
			}
		}
	}

	public final void updateSirenFlash() {
		if (sirenOn) {
			if (!sirenStarted) {
				sound.play("/audio/siren.amr");
				sirenStarted = true;
			}
			sirenElapsed = (int) (now - sirenStart);
			if (sirenElapsed > 2500) { 
				sirenOn = false;
				sirenStarted = false;
				sirenElapsed = 0;
			}
		}
	}

	public final void showMessage(String text, int color) {
		messageVisible = true;
		messageText = text;
		messageColor = color;
		messageWidth = BattleScreen2.smallFont.stringWidth(text);
		if (scrolling = messageWidth > itsMainCanvas.spawnAngle) { 
			scrollX = -itsMainCanvas.spawnAngle;
		} else {
			scrollX = 0;
		}
	}

	public final void paint(Graphics g) {
		g.setFont(BattleScreen2.smallFont);
		g.setColor(messageColor);
		g.setClip(itsMainCanvas.spawnX, 
				  itsMainCanvas.spawnY, 
				  itsMainCanvas.spawnAngle, 
				  itsMainCanvas.spawnSpeed);
		g.drawString(
				messageText, 
				itsMainCanvas.spawnX - scrollX, 
				itsMainCanvas.spawnY, 
				20);
		if (scrolling) {
			scrollX += 7;
			if (scrollX >= messageWidth + itsMainCanvas.spawnAngle)
				messageVisible = false;
		}
		g.setClip(0, 0, BattleScreen2.screenWidth, BattleScreen2.screenHeight);
	}

	public final void loadWorlds() {
		torpedoCount = spawnInfos.length;
		boatWorld = Scene3D.loadWorld("/3d/carrier2.m3g");
		carrierWorld = Scene3D.loadWorld("/3d/3boats.m3g");
		
		for (int i = 0; i < spawnInfos.length; i++) {
			spawns.addElement(spawnInfos[i]);
		}
		
		removeDeadSpawns();
	}

	public final void removeDeadSpawns() {
		for (int i = 0; i < spawns.size(); i++)
			if (((SpawnInfo) spawns.elementAt(i)).id == hitCount) {
				spawnBoat((SpawnInfo) spawns.elementAt(i));
				spawns.removeElementAt(i);
				i--;
			}

		if (spawns.size() == 0) {
			carrierWorld = null;
			boatWorld = null;
		}
	}

	private void spawnBoat(SpawnInfo spawn) {
		float[] position = new float[3];
		float[] orientation = new float[4];
		float velocity = spawn.speed;
		int prevHeading = spawn.health;
		int prevTarget = spawn.group;
		int counter = spawn.count;
		int type = spawn.kind;
		int maxVelocity = spawn.owner;
		if (Device.isK500i)
			if (type == 10)
				boatWorld = Scene3D.loadWorld("/3d/carrier2.m3g");
			else
				carrierWorld = Scene3D.loadWorld("/3d/3boats.m3g");
		
		spawn.copyPosition(position);
		spawn.copyOrientation(orientation);
		
		Mesh mesh = null;
		int useless = 0;
		int clipScope = 0;
		switch (type) {
		case 10: 
			mesh = (Mesh) ((Object3D) boatWorld).find(13);
			useless = 10;
			clipScope = 8;
			break;
		
		case 11: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(24);
			useless = 11;
			clipScope = 19;
			break;
		
		case 12: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(13);
			useless = 12;
			clipScope = 8;
			break;
			
		case 13: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(35);
			useless = 13;
			clipScope = 30;
			break; 

		default:
			return;
		}
		
		((PolygonMode) ((Object3D) mesh).find(clipScope))
			.setCulling(160);
		((Transformable) mesh).setOrientation(
				orientation[0], orientation[1], 
				orientation[2], orientation[3]);
		((Transformable) mesh).setTranslation(
				position[0], position[1], position[2]);
		
		if (targetId == 0) {
            targetId = nextId;
        }
		
		((Node) mesh).setScope(4);

		Scene3D.spawnMesh(
				mesh, 
				nextId, 
				waterWorld, 
				position, 
				orientation);

		Wanderer newWanderer = new Wanderer(nextId, waterWorld);
		newWanderer.collidable = true;
		newWanderer.setTarget(velocity, true);
		newWanderer.setVelocity(velocity);
		newWanderer.speed = useless;
		newWanderer.setHeading(Scene3D.getYaw(newWanderer.node));
		newWanderer.prevHeading = prevHeading;
		newWanderer.prevTarget = prevTarget;
		newWanderer.counter = counter;
		newWanderer.targetHeading = maxVelocity;
		objectIds.addElement("" + nextId);
		objects.put("" + nextId, newWanderer);
		nextId++;
		((Transformable) newWanderer.node).setTranslation(
				position[0], position[1], position[2]);

		if (Device.isK500i) {
			carrierWorld = null;
			boatWorld = null;
		}
	}

	public final void updateSpawn(Wanderer wanderer, float[] dir) {
		float[] pos = new float[3];
		((Transformable) wanderer.node).getTranslation(pos);

		switch (mode) {
		case -1:
			break;

		case 3:
			if (((SceneObject) wanderer).nodeId != targetId)
				break;
			fireAtMovingBoat(pos, dir, wanderer);
			break;

		case 1:
			int rnd;
			if ((rnd = itsMainCanvas.random.nextInt() % 3) < 0)
				rnd *= -1;
			if (rnd == 1 && wanderer.counter > 0)
				fireAtMovingBoat(pos, dir, wanderer);
			break;

		case 2:
			fireAtMovingBoat(pos, dir, wanderer);
			break;
		}
	}

	private void fireAtMovingBoat(float[] pos, float[] dir, Wanderer wanderer) {
		if (!aimReady || !autoAim && !fired) { 
			return;
		}
		
		if (!wanderer.isMoving()) { 
			return;
		}
		
		float[] playerPos = new float[3];
		float[] playerOri = new float[4];
		((Transformable) itsMainCanvas.playerShip.node).getTranslation(playerPos);
		((Transformable) itsMainCanvas.playerShip.node).getOrientation(playerOri);
		pos[1] = 10.0F;
		Bearing bearing = new Bearing();
		bearing.setTarget(pos, playerPos);
		dir[0] = bearing.getAngle();
		bearing.invalidate();
		dir[0] += 180.0F;
		launchTorpedo(pos, dir, wanderer.counter);
		sirenOn = true;
		sirenStart = System.currentTimeMillis();
		showMessage("Торпеда ушла", 16711680);
	}
	
	/**
	 * Pick along the torpedo's heading when it is near the given object
	 * @param torpedo the torpedo to pick from
	 * @param s the object to test
	 * @param pickPos receives the pick result (user id, x, z)
	 * @return the object that was hit, or null
	 */
	public final SceneObject findNearbyObject(
			SceneObject torpedo, 
			SceneObject s, 
			float[] pickPos) 
	{
		float[] torpedoPos = new float[3];
		float[] pickPos1 = new float[3];
		
		((Transformable) torpedo.node).getTranslation(torpedoPos);
		
		Node node = s.node;
		
		SceneObject result = null;
		
		// Get distance to object
		Bearing bearing = new Bearing();
		((Transformable) node).getTranslation(pickPos1);
		bearing.setTarget(pickPos1, torpedoPos);
		float maxDist = 120.0F;
		
		// If less than max distance, get pick position on object
		if (bearing.getDistance() < maxDist) {
			// Store current scope id
			int oldScope = node.getScope();
			int myScope = torpedo.node.getScope();
			// Change scope for picking
			node.setScope(256);

			torpedo.node.setScope(256);
			float[] target = Scene3D.findNearestTarget(torpedo.node, waterWorld, 256);

			node.setScope(oldScope);
			torpedo.node.setScope(myScope);
			
			result = (SceneObject) objects.get(Integer.toString((int) target[0]));
			
			for (int i = 0; i < target.length; i++) {
				pickPos[i] = target[i];
			}
		}

		return result;
	}

	public final void checkPickup(SceneObject s) {
		if (s.getType() != 11) { 
			return;
		}
		
		Torpedo torpedo = (Torpedo) s;
		int scope = torpedo.collidable ? 2 : 4;
		SceneObject target = null;
		float[] targetPos = new float[3];
		
		if (scope == 2) {
			
			// Torpedo against player
			target = findNearbyObject(torpedo, itsMainCanvas.lastShip, targetPos);
			if (target != null) { 
				itsMainCanvas.onTorpedoExpired(torpedo);
			}
			
			// Torpedo against enemy
		} else {
			int i = objectIds.size();
			
			for (int j = 0; j < i; j++) {
				target = null;
				SceneObject sceneObj = (SceneObject) objects
						.get(objectIds.elementAt(j));
				if ((sceneObj.node.getScope() & scope) == sceneObj.node.getScope())

				target = findNearbyObject(torpedo, sceneObj, targetPos);

				// Something to hit
				if (target != null) {
					itsMainCanvas.onTorpedoHitTarget(target, torpedo, targetPos);
				}
			}
		}
	}

	public final void update() {
		if (cooldown > 0)
			cooldown--;

		updateBuoys();
		now = itsMainCanvas.gameTimer.refreshTime();
		itsMainCanvas.updateBackgroundCrop();
	}
}
