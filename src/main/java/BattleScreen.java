/*
 * Runs one battle round: the scene objects in the water world, torpedo stock and reload, enemy
 * fire cycles, health, fuel, the time limit and a scrolling status message. setupLevel stores the
 * level data, loadWorlds then spawns the ships that are due at the start, and spawnDueShips brings
 * in later waves as ships are lost. Ships and torpedoes from both sides go into the same two
 * collections, keyed by the decimal string of their node id. Each update refreshes the shared
 * clock now, which the reload, siren and mission-end checks read. checkTorpedoHits picks ahead of
 * each torpedo and passes any hit to the game.
 */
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

	/**
	 * Owning screen: it supplies screen requests, the player ship and box, text box geometry, the
	 * random source and the timer.
	 */
	private BattleScreen2 game;
	public int shakeStep = 0;
	public boolean paused = false;
	private SoundPlayer sound = SoundPlayer.getInstance();
	/**
	 * Keys are the decimal string of each object's node id; objectIds holds the same keys in
	 * insertion order, and every add or remove in this class updates both.
	 */
	public Hashtable objects = new Hashtable();
	public Vector objectIds = new Vector();
	/**
	 * SpawnInfo entries not yet spawned; spawnDueShips removes each one as its ship enters the
	 * world.
	 */
	public Vector spawns = new Vector();
	private SpawnInfo[] spawnInfos;
	/**
	 * Used both as the M3G user id of the next duplicated mesh and as its key in objects; it goes
	 * up by one after each spawn, so ids start at 1000.
	 */
	public int nextId = 1000;
	public boolean finished = false;
	public int levelId;
	public String title;
	public String message;
	/**
	 * Set to the total number of spawn entries; checkMissionEnd compares it with shipsGone.
	 */
	public int shipCount = 0;
	/**
	 * Compared with each spawn's shipsGoneBefore to decide which wave is due.
	 */
	public int shipsGone = 0;
	public boolean ended = false;
	public long endTime = 0L;
	public boolean started = false;
	/**
	 * Id of the first ship spawned; stays 0 until then. In fire mode 3 only this ship shoots.
	 */
	private int leadShipId;
	
	/**
	 * Loaded once when the class initializes; loadWorld yields null if the resource cannot be
	 * read.
	 */
	public static final World boxWorld = Scene3D.loadWorld("/3d/box.m3g");
	
	/**
	 * Scene root: all spawned ships, torpedoes and buoy effects are added here as children.
	 */
	public World waterWorld = Scene3D.loadWorld("/3d/water.m3g");
	public String missionName;
	/**
	 * Template worlds whose meshes are duplicated for new ships; both are set to null once no
	 * spawns remain.
	 */
	private World carrierWorld;
	private World boatWorld;
	public int maxHealth = 5;
	
	/**
	 * Ship health
	 */
	public int health = maxHealth;
	/**
	 * Counted down by update until it reaches zero.
	 */
	public int cooldown;
	public int cooldownTicks = 8;
	public int pendingCount;
	public boolean messageVisible;
	public boolean introDone;
	public int flashTicks;
	public boolean torpedoIconVisible;
	/**
	 * Heading in degrees: compass and sky scroll
	 */
	public int compassHeading;
	/**
	 * The message text, colour and pixel width are set by showMessage and read by paint.
	 */
	private String messageText = "";
	private int messageColor = 65280;
	private int messageWidth = 1;
	/**
	 * True when the message is wider than the text box and must slide across it.
	 */
	private boolean scrolling;
	/**
	 * Horizontal scroll offset; paint draws the text at textBoxX minus this value.
	 */
	private int scrollX;
	private int initialTorpedoes = 0;
	
	public int torpedoes = 0;
	public int bonusCount = 0;
	public boolean active = true;
	/**
	 * -1 until the first fire cycle completes, and updateEnemyFire ignores -1; otherwise 1, 2 or 3
	 * as chosen by updateFireCycle.
	 */
	private int fireMode = -1;
	/**
	 * Milliseconds between enemy fire cycles; 0 turns enemy fire off.
	 */
	private int interval;
	private int aimMode;
	private boolean autoAim;
	/**
	 * Set by the player's first shot; unless autoAim is on, enemies hold fire until it is set.
	 */
	private boolean fired = false;
	/**
	 * 0 means the fire cycle has not started yet.
	 */
	private long cycleStart = 0L;
	private long launchTime = System.currentTimeMillis();
	
	/**
	 * Set when a torpedo is fired; cleared by {@link #updateReload()} once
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
	/**
	 * Refreshed from the game timer in update(), so the reload and siren timers only move forward
	 * once update runs.
	 */
	private long now = System.currentTimeMillis();
	public long createdAt = System.currentTimeMillis();
	/**
	 * Time limit in seconds
	 */
	public long timeLimit = 0L;
	/**
	 * Two buoy effects that placeBuoy uses in turn.
	 */
	private BubbleEffect[] buoys;
	/**
	 * Slot that the next placeBuoy call overwrites.
	 */
	private int buoyIndex;
	private float[][] buoyPositions;

	/**
	 * Sets up two buoy bubble effects in the water world. Each starts with lifetime 0 and is
	 * parked at (500, -100, 500) until placeBuoy moves it.
	 */
	public BattleScreen(BattleScreen2 game) {
		buoys = new BubbleEffect[2];
		buoyIndex = 0;
		buoyPositions = new float[2][3];
		this.game = game;
		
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

	/**
	 * Releases the buoys, then removes every registered object through removeObject.
	 */
	public final void dispose() {
		for (int i = 0; i < 2; i++) {
			buoys[i].reset();
			buoys[i] = null;
		}
		// The loop tests size instead of counting, because each removeObject call shrinks
		// objectIds.
		while (objectIds.size() > 0)
			removeObject(
				(SceneObject) objects.get(
					objectIds.elementAt(0)));
	}

	/**
	 * Copies the spawn entries into a new array and resets torpedoes, health and fuel to their
	 * level values. Call it before loadWorlds, which reads spawnInfos.
	 */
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
		// Health and maxHealth both take the level value, so the round starts at full health.
		maxHealth = health;
		this.health = maxHealth;
		this.autoAim = autoAim;
		this.fuel = fuel;
		fuelLeft = fuel;
		this.message = message;
	}

	/**
	 * Checked in order: all ships gone, fuel, time, health. Each losing condition sets ended,
	 * endTime and the status text, so a later one overwrites the text of an earlier one.
	 */
	public final void checkMissionEnd() {
		// shipCount minus shipsGone at or below zero means every spawned ship is gone; the victory
		// screen is asked for unless the game is on screen 1.
		if (shipCount - shipsGone <= 0) {
			if (game.screenId != 1) {
				game.requestScreen(17);
			}
		}
		
		if (fuelLeft <= 0) {
			ended = true;
			endTime = System.currentTimeMillis();
			game.statusMessage = "Гончилось топливо";
		}

		// The limit is in seconds. For example, with timeLimit 120 and 120500 ms elapsed, 120 >=
		// 120 ends the round. A limit of 0 therefore ends the round on the first check.
		if ((now - startTime) / 1000L >= timeLimit) {
			ended = true;
			endTime = System.currentTimeMillis();
			game.statusMessage = "Кончилось время";
		}

		if (health <= 0) {
			ended = true;
			endTime = System.currentTimeMillis();
			game.statusMessage = "Ваша лодка буль-буль";
		}

		// Once ended, the round stays in its ending state only while some type-10 Wanderer of
		// group 0 remains or health is out; otherwise ended is cleared and screen 17 is requested.
		if (ended) {
			boolean sinking = false;
			int i = objectIds.size();

			for (int j = 0; j < i; j++) {
				SceneObject obj = (SceneObject) objects
						.get(objectIds.elementAt(j));
				if (obj.getType() != 10)
					continue;
				Wanderer w = (Wanderer) obj;
				if (w.group == 0) {
					sinking = true;
					break;
				}
			}

			if (health <= 0)
				sinking = true;
			if (!sinking) {
				ended = false;
				game.requestScreen(17);
			}
		}
	}

	/**
	 * Adds the offset to the stored buoy position; updateBuoys applies it on its next call.
	 */
	public final void moveBuoy(int buoyId, float[] direction) {
		buoyPositions[buoyId][0] += direction[0];
		buoyPositions[buoyId][1] += direction[1];
		buoyPositions[buoyId][2] += direction[2];
	}

	/**
	 * Moves each visible buoy to its stored position and advances its particles.
	 */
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

	/**
	 * Writes the target into the current slot at a fixed height of 4.5, restarts that effect for
	 * 5000 ms and moves to the other slot. It returns the slot used, so the first call returns 0,
	 * the second 1 and the third 0 again, replacing the oldest buoy.
	 */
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

	/**
	 * Call once per tick. The first call only starts the timer. When interval has passed, it
	 * restarts the timer and sets aimReady for that one call; every earlier call clears it. With
	 * interval 3000 and a start at t=0, a call at t=3010 arms fire and a call at t=3050 clears it.
	 */
	public final void updateFireCycle() {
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
				fireMode = 1;
				return;
			}
			
			if (aimMode == 2) {
				aimReady = true;
				fireMode = 2;
				return;
			}
			
			// aimMode 1 becomes fire mode 1 (random ships), 2 becomes mode 2 (every ship) and 0
			// becomes mode 3 (lead ship only).
			if (aimMode == 0) {
				aimReady = true;
				fireMode = 3;
				return;
			}
		} else {
			aimReady = false;
		}
	}

	/**
	 * Enemy shot: loads the torpedo world, duplicates mesh 13 under nextId at scope 16 and
	 * registers a collidable Torpedo.
	 */
	private void launchTorpedo(float[] pos, float[] dir, int firepower) {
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
		// Collidable torpedoes are the ones that checkTorpedoHits tests against the player.
		torpedo.collidable = true;
		torpedo.firepower = firepower;
		objectIds.addElement("" + nextId);
		objects.put("" + nextId, torpedo);
		((Transformable) torpedo.node).translate(0.0F, -7.0F, 0.0F);
		nextId++;
	}

	/**
	 * Detaches the node and drops its key from both collections. The key is rebuilt from nodeId,
	 * so it must match the string used when the object was registered.
	 */
	public final void removeObject(SceneObject node) {
		((Group) waterWorld).removeChild(node.node);
		int tid = node.nodeId;
		objectIds.removeElement("" + tid);
		objects.remove("" + tid);
	}

	/**
	 * Player shot. Returns false and shows a message when no torpedoes are left or a reload is
	 * running. Otherwise it spends one torpedo, starts the 5000 ms reload and spawns a
	 * non-collidable torpedo at the player's x and z, facing the player's way.
	 */
	public final boolean fireTorpedo() {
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
		// Setting fired lets enemies without autoAim start shooting.
		fired = true;
		reloading = true;
		launchTime = System.currentTimeMillis();
		torpedoes--;
		float[] pos = new float[3];
		float[] dir = new float[4];
		((Transformable) game.playerShip.node).getTranslation(pos);
		((Transformable) game.playerShip.node).getOrientation(dir);
		// Spawned at water level; the Torpedo node is then raised to y 0.5.
		pos[1] = 0.0F;
		Mesh mesh = Scene3D.spawnMesh((Mesh) src.find(24), 
									  nextId, 
									  waterWorld, 
									  pos, 
									  dir);
		((Node) mesh).setScope(8);

		SceneObject torpedo = new Torpedo(nextId, waterWorld);
		// Non-collidable torpedoes are tested against enemies, not against the player.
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
		
		// Push the new torpedo three steps ahead along its heading
		float[] vec = Scene3D.toVector(torpedo.heading, 
									   torpedo.velocity);
		// nextId has already been incremented, so nextId - 1 is this torpedo. vec is (sin h × v,
		// cos h × v), applied three times on x and z.
		for (int i = 0; i < 3; i++)
			((Mesh) ((Object3D) waterWorld).find(nextId - 1)).translate(vec[0], 0.0F, vec[1]);
		
		return true;
	}

	/**
	 * Measured against now, so it depends on update() having run. With launchTime 10000, now 15000
	 * still reloads, and now 15001 clears it because the test is strictly greater than 5000.
	 */
	public final void updateReload() {
		if (reloading) {
			reloadElapsed = (int) (now - launchTime);
			if (reloadElapsed > 5000) { 
				reloading = false;
				reloadElapsed = 0;
			}
		}
	}

	/**
	 * Plays the siren once each time sirenOn is set, then turns the flag off after more than 2500
	 * ms from the sirenStart set by fireAtMovingBoat.
	 */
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
		// The assignment inside the condition sets scrolling. Long text starts at scrollX =
		// -textBoxWidth, so its left edge begins at the box's right edge and slides left; short
		// text stays still at the left.
		if (scrolling = messageWidth > game.textBoxWidth) { 
			scrollX = -game.textBoxWidth;
		} else {
			scrollX = 0;
		}
	}

	public final void paint(Graphics g) {
		g.setFont(BattleScreen2.smallFont);
		g.setColor(messageColor);
		g.setClip(game.textBoxX, 
				  game.textBoxY, 
				  game.textBoxWidth, 
				  game.textBoxHeight);
		// Anchor 20 is Graphics.TOP | LEFT.
		g.drawString(
				messageText, 
				game.textBoxX - scrollX, 
				game.textBoxY, 
				20);
		if (scrolling) {
			scrollX += 7;
			// Moves 7 px per paint. With a 100 px box and 150 px text, scrollX runs from -100 to
			// 250, which takes 50 paints before the message is hidden.
			if (scrollX >= messageWidth + game.textBoxWidth)
				messageVisible = false;
		}
		// Restores the full-screen clip for whatever is drawn next.
		g.setClip(0, 0, BattleScreen2.screenWidth, BattleScreen2.screenHeight);
	}

	public final void loadWorlds() {
		// All spawn entries count toward the ships that must be lost.
		shipCount = spawnInfos.length;
		boatWorld = Scene3D.loadWorld("/3d/carrier2.m3g");
		carrierWorld = Scene3D.loadWorld("/3d/3boats.m3g");
		
		for (int i = 0; i < spawnInfos.length; i++) {
			spawns.addElement(spawnInfos[i]);
		}
		
		// At the start shipsGone is 0, so entries with shipsGoneBefore 0 appear at once.
		spawnDueShips();
	}

	public final void spawnDueShips() {
		for (int i = 0; i < spawns.size(); i++)
			if (((SpawnInfo) spawns.elementAt(i)).shipsGoneBefore == shipsGone) {
				spawnBoat((SpawnInfo) spawns.elementAt(i));
				spawns.removeElementAt(i);
				// Steps back so that the element shifted into slot i is not skipped.
				i--;
			}

		// With nothing left to spawn, the template worlds are released.
		if (spawns.size() == 0) {
			carrierWorld = null;
			boatWorld = null;
		}
	}

	private void spawnBoat(SpawnInfo spawn) {
		float[] position = new float[3];
		float[] orientation = new float[4];
		// On this device the template world is reloaded for each spawn and released again at the
		// end.
		if (Device.isK500i)
			if (spawn.kind == 10)
				boatWorld = Scene3D.loadWorld("/3d/carrier2.m3g");
			else
				carrierWorld = Scene3D.loadWorld("/3d/3boats.m3g");
		
		spawn.copyPosition(position);
		spawn.copyOrientation(orientation);
		
		Mesh mesh = null;
		int polygonModeId = 0;
		// Kind 10 comes from boatWorld and kinds 11 to 13 from carrierWorld. Any other kind
		// returns before an id is used.
		switch (spawn.kind) {
		case 10: 
			mesh = (Mesh) ((Object3D) boatWorld).find(13);
			polygonModeId = 8;
			break;
		
		case 11: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(24);
			polygonModeId = 19;
			break;
		
		case 12: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(13);
			polygonModeId = 8;
			break;
			
		case 13: 
			mesh = (Mesh) ((Object3D) carrierWorld).find(35);
			polygonModeId = 30;
			break; 

		default:
			return;
		}
		
		((PolygonMode) ((Object3D) mesh).find(polygonModeId))
			.setCulling(160);
		((Transformable) mesh).setOrientation(
				orientation[0], orientation[1], 
				orientation[2], orientation[3]);
		((Transformable) mesh).setTranslation(
				position[0], position[1], position[2]);
		
		// Only the first ship spawned becomes the lead ship.
		if (leadShipId == 0) {
            leadShipId = nextId;
        }
		
		((Node) mesh).setScope(4);

		// The template gets its orientation, position and scope 4 before it is duplicated, so the
		// copy starts with them.
		Scene3D.spawnMesh(
				mesh, 
				nextId, 
				waterWorld, 
				position, 
				orientation);

		Wanderer newWanderer = new Wanderer(nextId, waterWorld);
		newWanderer.collidable = true;
		newWanderer.setMaxVelocity(spawn.speed, true);
		newWanderer.setVelocity(spawn.speed);
		newWanderer.kind = spawn.kind;
		newWanderer.setHeading(Scene3D.getYaw(newWanderer.node));
		newWanderer.health = spawn.health;
		newWanderer.group = spawn.group;
		newWanderer.firepower = spawn.firepower;
		newWanderer.chaseMode = spawn.chaseMode;
		objectIds.addElement("" + nextId);
		objects.put("" + nextId, newWanderer);
		nextId++;
		((Transformable) newWanderer.node).setTranslation(
				position[0], position[1], position[2]);

		// Releases the per-spawn templates loaded above.
		if (Device.isK500i) {
			carrierWorld = null;
			boatWorld = null;
		}
	}

	/**
	 * Called per enemy ship. It shoots according to fireMode, and fireAtMovingBoat still checks
	 * aimReady and the ship's canFire.
	 */
	public final void updateEnemyFire(Wanderer wanderer, float[] dir) {
		float[] pos = new float[3];
		((Transformable) wanderer.node).getTranslation(pos);

		switch (fireMode) {
		case -1:
			break;

		case 3:
			if (((SceneObject) wanderer).nodeId != leadShipId)
				break;
			fireAtMovingBoat(pos, dir, wanderer);
			break;

		case 1:
			// nextInt() % 3 can be negative in Java; negating gives 0 to 2, and only 1 fires,
			// roughly one ship in three, and only ships with firepower above 0.
			int rnd;
			if ((rnd = game.random.nextInt() % 3) < 0)
				rnd *= -1;
			if (rnd == 1 && wanderer.firepower > 0)
				fireAtMovingBoat(pos, dir, wanderer);
			break;

		case 2:
			fireAtMovingBoat(pos, dir, wanderer);
			break;
		}
	}

	private void fireAtMovingBoat(float[] pos, float[] dir, Wanderer wanderer) {
		// && binds tighter than ||, so this returns when fire is not armed, or when autoAim is off
		// and the player has not fired yet.
		if (!aimReady || !autoAim && !fired) { 
			return;
		}
		
		if (!wanderer.canFire()) { 
			return;
		}
		
		float[] playerPos = new float[3];
		float[] playerOri = new float[4];
		((Transformable) game.playerShip.node).getTranslation(playerPos);
		((Transformable) game.playerShip.node).getOrientation(playerOri);
		// Launch height 10; launchTorpedo then lowers it by 7.
		pos[1] = 10.0F;
		Bearing bearing = new Bearing();
		bearing.setTarget(pos, playerPos);
		// dir[0] is the orientation angle: the bearing angle from pos to the player plus 180
		// degrees. The axis in dir[1..3] comes from the caller.
		dir[0] = bearing.getAngle();
		bearing.invalidate();
		dir[0] += 180.0F;
		// Every enemy launch starts the siren and shows a message in red.
		launchTorpedo(pos, dir, wanderer.firepower);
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
		// A coarse distance filter, checked before the more costly pick.
		float maxDist = 120.0F;
		
		// If less than max distance, get pick position on object
		if (bearing.getDistance() < maxDist) {
			// Store current scope id
			int oldScope = node.getScope();
			// The pick uses scope 256, so the target and the torpedo both join it for the pick and
			// get their own scopes back afterward.
			int myScope = torpedo.node.getScope();
			// Change scope for picking
			node.setScope(256);

			torpedo.node.setScope(256);
			float[] target = Scene3D.findNearestTarget(torpedo.node, waterWorld, 256);

			node.setScope(oldScope);
			torpedo.node.setScope(myScope);
			
			// target[0] is the hit node's user id, which is also its key. A miss leaves it 0, and
			// key "0" is never registered because ids start at 1000, so result stays null.
			result = (SceneObject) objects.get(Integer.toString((int) target[0]));
			
			// pickPos is written only when the object is within range; otherwise it keeps its old
			// contents.
			for (int i = 0; i < target.length; i++) {
				pickPos[i] = target[i];
			}
		}

		return result;
	}

	/**
	 * Handles only type-11 torpedoes. Collidable ones are tested against the player box, the
	 * others against each registered object.
	 */
	public final void checkTorpedoHits(SceneObject s) {
		if (s.getType() != 11) { 
			return;
		}
		
		Torpedo torpedo = (Torpedo) s;
		int scope = torpedo.collidable ? 2 : 4;
		SceneObject target = null;
		float[] targetPos = new float[3];
		
		if (scope == 2) {
			
			// Torpedo against player
			target = findNearbyObject(torpedo, game.playerBox, targetPos);
			if (target != null) { 
				game.onPlayerHit(torpedo);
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
					// Passes the hit with the picked x and z in targetPos.
					game.onTorpedoHitTarget(target, torpedo, targetPos);
				}
			}
		}
	}

	/**
	 * Per-tick step. now is refreshed after the buoys update, and the reload, siren and mission
	 * checks read it later.
	 */
	public final void update() {
		if (cooldown > 0)
			cooldown--;

		updateBuoys();
		now = game.gameTimer.refreshTime();
		game.updateBackgroundCrop();
	}
}
