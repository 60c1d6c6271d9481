/*
 * Plays whole missions through a Phone: starting the campaign, steering and firing the boat,
 * hitting, sinking and ramming ships, winning and losing, the end of the campaign, the pause menu
 * and the HUD. Each test reaches a running mission (screen 2) with toMission, which puts
 * missionNumber one below the wanted mission and passes the wait and briefing screens. Ships are
 * placed with ahead, in front of the boat along -z, and fire clears the reload flag, shoots and
 * lets the torpedo run twelve ticks. Checks read BattleScreen fields, Wanderer states, the
 * ScoreBoard singleton, queued sounds and the strings and rectangles noted in the last painted
 * frame. Some tests shift startTime, endTime, fuelLeft or health by hand to reach an ending
 * without waiting for it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Jobs 8 to 17 and 20 of ../shared/jobs.md: the campaign and its missions
public class MissionTest {
	/**
	 * Compared with the colors the Recorder notes, which keep only the low 24 bits.
	 */
	private static final int RED = 0xFF0000;

	/**
	 * Start shows a waiting screen (5); two ticks later mission one is built and its briefing (4)
	 * shows, with one sound queued and five entries in objectIds.
	 */
	@Test
	public void startWaitsBuildsMissionOneAndItsBriefingStartsIt() {
		Phone phone = new Phone().toMenu();
		int sounds = Phone.soundsQueued();
		phone.pick(0);
		assertEquals(5, phone.screen());
		assertTrue(phone.shown("\u0416\u0434\u0438\u0442\u0435...") >= 0);
		phone.tick(2);
		assertEquals(4, phone.screen());
		assertTrue(phone.shown("01 \u0421\u0435\u043D\u0442\u044F\u0431\u0440\u044F. 1939") >= 0);
		assertEquals((sounds + 1) % 5, Phone.soundsQueued());
		assertEquals(4, phone.mission().objectIds.size() - 1);
		// After the briefing the timer reads 9:00, which is mission one's 540-second limit: 540 /
		// 60 = 9 minutes.
		phone.press(Canvas.KEY_NUM8);
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		assertEquals(2, phone.screen());
		assertTrue(phone.shown("9:00") >= 0);
	}

	/**
	 * Idle for 420 ticks, the boat keeps its height within 0.05.
	 */
	@Test
	public void boatSailsTurnsStopsBurnsFuelAndIsPushedBackFromTheEdge() {
		Phone phone = new Phone().toMenu().toMission();
		Player2 boat = phone.game.playerShip;
		float[] position = new float[3];
		boat.node.getTranslation(position);
		float surface = position[1];
		phone.tick(70 * 6);
		boat.node.getTranslation(position);
		assertEquals(surface, position[1], 0.05F);
		// Forward speed is negative, as in RulesTest, so three UP presses give about -1.8.
		phone.press(Phone.UP, 3);
		assertEquals(-1.8F, boat.velocity, 0.2F);
		// Moving off along -z with the rudder to the left, the boat is past z -5 within five ticks
		// and its heading lies between 1 and 90 degrees.
		phone.press(Phone.LEFT, 2);
		phone.tick(5);
		boat.node.getTranslation(position);
		assertTrue(position[2] < -5.0F);
		assertTrue(boat.heading > 1.0F && boat.heading < 90.0F);
		// The compass shows the heading mirrored: a heading of 30.7 truncates to 30 and gives (360
		// - 30) % 360 = 330.
		assertEquals((360 - (int) boat.heading) % 360, phone.mission().compassHeading);
		// Mission one starts with 2500 fuel, so any sailing brings it lower.
		assertTrue(phone.mission().fuelLeft < 2500);
		// KEY_NUM0 zeroes both speed and rudder at once.
		phone.press(Canvas.KEY_NUM0);
		assertEquals(0.0F, boat.velocity, 0.0F);
		assertEquals(0.0F, boat.steer, 0.0F);

		// Put at x 401, one tick pulls the boat back to x 381, 20 units in, and a warning is
		// drawn.
		boat.node.setTranslation(401.0F, position[1], 0.0F);
		phone.tick(1);
		boat.node.getTranslation(position);
		assertEquals(381.0F, position[0], 0.01F);
		assertTrue(phone.shown("\u0412\u043E\u0437\u0432\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044C") >= 0);
	}

	/**
	 * Mission one starts with 20 torpedoes, so one shot leaves 19, one torpedo object in the scene
	 * and one sound queued.
	 */
	@Test
	public void fireLaunchesATorpedoThenReloadsUntilNoneIsLeft() {
		Phone phone = new Phone().toMenu().toMission();
		int sounds = Phone.soundsQueued();
		phone.press(Phone.FIRE);
		assertEquals(19, phone.mission().torpedoes);
		assertEquals(1, phone.torpedoesAfloat());
		assertEquals((sounds + 1) % 5, Phone.soundsQueued());
		assertTrue(phone.shown("\u0422\u043E\u0440\u043F\u0435\u0434\u0430 \u0443\u0448\u043B\u0430") >= 0);
		assertTrue(phone.mission().reloading);
		// While reloading, KEY_NUM5 fires nothing and a reload message is drawn instead.
		phone.press(Canvas.KEY_NUM5);
		assertEquals(19, phone.mission().torpedoes);
		assertTrue(phone.shown("\u041F\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0430") >= 0);
		// With none left and the reload cleared by hand, FIRE only draws a message.
		phone.mission().torpedoes = 0;
		phone.mission().reloading = false;
		phone.press(Phone.FIRE);
		assertTrue(phone.shown("\u041D\u0435 \u043E\u0441\u0442\u0430\u043B\u043E\u0441\u044C \u0442\u043E\u0440\u043F\u0435\u0434") >= 0);
	}

	/**
	 * ship(0) is the first Wanderer in objectIds order and takes two hits: the first leaves its
	 * state at 0, scores nothing and puts its bubbles within 6 units of its hull along z.
	 */
	@Test
	public void shipTakesItsHitsSinksAndScoresOnceByItsType() {
		Phone phone = new Phone().toMenu().toMission();
		Wanderer transport = phone.ship(0);
		assertEquals(2, transport.health);
		phone.ahead(transport, 40.0F);
		phone.fire();
		assertEquals(0, transport.state);
		float[] bubbles = ((float[][]) Phone.get(phone.mission(), "buoyPositions"))[transport.buoyIndex];
		float[] hull = new float[3];
		transport.node.getTranslation(hull);
		assertEquals(hull[2], bubbles[2], 6.0F);
		assertEquals(0, ScoreBoard.getInstance().roundScore);
		// The second hit sets state 1 and scores 100; a third adds nothing, so a ship scores once.
		phone.ahead(transport, 40.0F);
		phone.fire();
		assertEquals(1, transport.state);
		assertEquals(100, ScoreBoard.getInstance().roundScore);
		phone.ahead(transport, 40.0F);
		phone.fire();
		assertEquals(100, ScoreBoard.getInstance().roundScore);
		// After 80 ticks the sunk ship is gone from the scene and counted in shipsGone.
		phone.tick(80);
		assertFalse(phone.mission().objects.contains(transport));
		assertEquals(1, phone.mission().shipsGone);
	}

	@Test
	public void hittingTheFriendlyShipEndsTheGame() {
		// In mission two, ship(1) is in group 1; one hit on it ends the game on screen 11 with a
		// red message.
		Phone phone = new Phone().toMenu().toMission(2);
		Wanderer friend = phone.ship(1);
		assertEquals(1, friend.group);
		phone.ahead(friend, 40.0F);
		phone.fire();
		assertEquals(11, phone.screen());
		assertTrue(phone.shown("\u041A\u043E\u043D\u0435\u0446 \u0438\u0433\u0440\u044B") >= 0);
		assertEquals(RED, phone.shown("\u0412\u044B \u043F\u043E\u0440\u0430\u0436\u0430\u0435\u0442\u0435 \u043D\u0435 \u0442\u043E \u0441\u0443\u0434\u043D\u043E"));
	}

	@Test
	public void escortClosesInFiresAndItsTorpedoCostsHull() {
		// In mission two, ship(0) gains more than 8 units on the boat within 20 ticks.
		Phone phone = new Phone().toMenu().toMission(2);
		Wanderer escort = phone.ship(0);
		float start = distanceToBoat(phone, escort);
		phone.tick(20);
		assertTrue(distanceToBoat(phone, escort) < start - 8.0F);
		phone.ahead(escort, 150.0F);
		phone.press(Phone.FIRE);
		int sounds = Phone.soundsQueued();
		// cycleStart is set far in the past, 1 ms after the epoch; two ticks later the siren is
		// on, one sound is queued and a second torpedo is afloat besides the boat's own.
		Phone.set(BattleScreen.class, phone.mission(), "cycleStart", Long.valueOf(1L));
		phone.tick(2);
		assertTrue(phone.mission().sirenOn);
		assertEquals((sounds + 1) % 5, Phone.soundsQueued());
		assertEquals(2, phone.torpedoesAfloat());
		// Up to 40 ticks for the pause the hit brings; mission two starts with hull 3, so after
		// one hit it is 3 - 1 = 2.
		for (int i = 0; i < 40 && !phone.mission().paused; i++)
			phone.tick(1);
		assertEquals(2, phone.mission().health);
		// Eleven more ticks end that pause.
		phone.tick(11);
		assertFalse(phone.mission().paused);
	}

	@Test
	public void rammingAShipReboundsTheBoatAndCostsHull() {
		// Moving forward at -1 into a ship 8 units ahead, one tick takes hull from 10 to 9, makes
		// speed positive and pauses with a warning.
		Phone phone = new Phone().toMenu().toMission();
		Player2 boat = phone.game.playerShip;
		boat.setVelocity(-1.0F);
		phone.ahead(phone.ship(1), 8.0F);
		phone.tick(1);
		assertEquals(9, phone.mission().health);
		assertTrue(boat.velocity > 0.0F);
		assertTrue(phone.mission().paused);
		assertTrue(phone.shown("\u041D\u0435 \u0441\u0442\u043E\u043B\u043A\u043D\u0438\u0442\u0435\u0441\u044C") >= 0);
	}

	@Test
	public void missionWonLeadsToDebriefingThenNextResultsAndBriefing() {
		Phone phone = new Phone().toMenu().toMission();
		// One shot sinks ship(1), and the other three are moved to x 420, out of the area, which
		// then counts as every ship gone.
		phone.ahead(phone.ship(1), 40.0F);
		phone.fire();
		for (int i = 0; i < 4; i++)
			if (i != 1)
				phone.ship(i).node.setTranslation(420.0F, 8.5F, 0.0F);
		phone.tick(80);
		assertEquals(17, phone.screen());
		assertTrue(phone.shown("\u0412\u044B \u043F\u0435\u0440\u0435\u0436\u0438\u043B\u0438") >= 0);
		// 195 is 100 for the sunk ship plus 5 for each of the 19 torpedoes left.
		assertEquals(100 + 19 * 5, ScoreBoard.getInstance().roundScore);
		// FIRE and two ticks lead from the debriefing (17) to the results (16), then FIRE to the
		// next briefing (4) with another date.
		phone.press(Phone.FIRE);
		phone.tick(2);
		assertEquals(16, phone.screen());
		assertTrue(phone.shown("\u041F\u043E\u0431\u0435\u0434\u0430") >= 0);
		phone.press(Phone.FIRE);
		assertEquals(4, phone.screen());
		assertTrue(phone.shown("06 \u0421\u0435\u043D\u0442\u044F\u0431\u0440\u044F") >= 0);
	}

	@Test
	public void missionLostShowsGameOverSavesTheBestScoreAndGoesBackToTheMenu() {
		Phone phone = new Phone();
		// The store starts at 0, so any positive score becomes the best one.
		new HighScoreTable("hsl", 1).addScore(" ", 0);
		phone.toMenu().toMission(2);
		phone.ahead(phone.ship(0), 40.0F);
		// Three shots at ship(0) sink it; it scores once, so the total is 100.
		phone.fire();
		phone.fire();
		phone.fire();
		assertEquals(100, ScoreBoard.getInstance().totalScore);
		// No fuel ends the mission on the next tick; endTime is moved 3.5 s back so the next ticks
		// reach game over (11).
		phone.mission().fuelLeft = 0;
		phone.tick(1);
		assertTrue(phone.mission().ended);
		phone.mission().endTime -= 3500L;
		phone.tick(2);
		assertEquals(11, phone.screen());
		assertEquals(RED, phone.shown("\u0413\u043E\u043D\u0447\u0438\u043B\u043E\u0441\u044C \u0442\u043E\u043F\u043B\u0438\u0432\u043E"));
		// Mission two has 10 torpedoes and 3 were fired, so 7 are left: 100 + 7 * 5 = 135 is the
		// saved best.
		assertEquals(100 + 7 * 5, new HighScoreTable("hsl", 1).lastScore);
		phone.press(Phone.FIRE);
		assertEquals(15, phone.screen());
	}

	@Test
	public void campaignWonAfterMissionSevenShowsFireworksTheClosingTextThenTheMenu() {
		Phone phone = new Phone().toMenu();
		// With missionNumber at 7, Start goes past mission seven, the last one Missions builds,
		// and the win screen (11) follows within three ticks.
		phone.game.missionNumber = 7;
		phone.pick(0);
		phone.tick(3);
		assertEquals(11, phone.screen());
		assertTrue(phone.shown("\u0412\u044B \u0432\u044B\u0439\u0433\u0440\u0430\u043B\u0438!") >= 0);
		// FIRE leads to the closing text in the pager (14), back to 11, and two more presses reach
		// the main menu.
		phone.press(Phone.FIRE);
		assertEquals(14, phone.screen());
		assertTrue(phone.shown("\u0410\u0434\u043C\u0438\u0440\u0430\u043B\u0443") >= 0);
		phone.press(Phone.FIRE);
		assertEquals(11, phone.screen());
		phone.press(Phone.FIRE, 2);
		assertEquals(15, phone.screen());
		// Help still pages through and returns to the main menu after the campaign is won.
		phone.pick(3);
		for (int pages = 0; pages < 10 && phone.screen() == 14; pages++)
			phone.press(Phone.FIRE);
		assertEquals(15, phone.screen());
	}

	@Test
	public void pauseMenuResumesWithoutThePausedTimeGivesHelpAndLeaves() throws InterruptedException {
		Phone phone = new Phone().toMenu().toMission();
		long start = phone.mission().startTime;
		// The left soft key opens the pause menu (6), whose first label is drawn.
		phone.press(Phone.SOFT_LEFT);
		assertEquals(6, phone.screen());
		assertTrue(phone.shown("\u041F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C") >= 0);
		Thread.sleep(300);
		phone.press(Phone.FIRE);
		assertEquals(2, phone.screen());
		// After a 300 ms pause, resuming moves startTime forward by at least those 300 ms.
		assertTrue(phone.mission().startTime - start >= 300);

		// The right soft key also opens the pause menu, since pick(1) then lands on the help page.
		phone.press(Phone.SOFT_RIGHT);
		phone.pick(1);
		assertEquals(14, phone.screen());
		assertEquals(MainMenu.CONTROLS_HELP, phone.game.hint);
		// The pager returns to the pause menu (6) here, not the main menu, and the right soft key
		// then resumes the mission.
		for (int pages = 0; pages < 10 && phone.screen() == 14; pages++)
			phone.press(Phone.FIRE);
		assertEquals(6, phone.screen());
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, phone.screen());

		// hideNotify shows as screen 3 on the next tick; showNotify then brings up the pause menu.
		phone.canvas.hideNotify();
		phone.tick(1);
		assertEquals(3, phone.screen());
		phone.canvas.showNotify();
		phone.tick(1);
		assertEquals(6, phone.screen());
		// One step down if the help label is drawn, else two, to reach index 2, whose state 7
		// leads to screen 11 after FIRE and a tick.
		phone.press(Phone.DOWN, phone.shown("\u041F\u043E\u043C\u043E\u0449\u044C") >= 0 ? 1 : 2);
		phone.press(Phone.FIRE);
		phone.tick(1);
		assertEquals(11, phone.screen());
	}

	@Test
	public void hudShowsTimerScoreAndTorpedoesInTurnHullAndFuel() {
		Phone phone = new Phone().toMenu().toMission();
		phone.tick(1);
		// The timer is drawn white while time is ample, and the score is padded to four digits.
		assertEquals(0xFFFFFF, phone.shown("9:00"));
		assertTrue(phone.shown(" 0000") >= 0);
		phone.tick(20);
		// After 20 ticks the torpedo count of mission one is on screen.
		assertTrue(phone.shown("X 20") >= 0);
		phone.mission().health = 7;
		phone.mission().fuelLeft = 1250;
		// Moving the timer's start 525 s back leaves 540 - 525 = 15 s, drawn in red.
		phone.game.gameTimer.startTime -= 525000L;
		phone.tick(1);
		assertEquals(RED, phone.shown("0:15"));
		// The hull and fuel bars are found by their color and row in the recorded frame.
		assertEquals(18, phone.rectangle(true, RED, 10)[1]);
		assertEquals(4 + 22, phone.rectangle(false, 14467964, 189)[0]);
	}

	@Test
	public void soundQueueRunsThoughMicroEmulatorPlaysNoAmr() throws InterruptedException {
		Phone phone = new Phone().toMenu().toMission();
		phone.press(Phone.FIRE);
		int queued = Phone.soundsQueued();
		// Polls up to 20 times 100 ms until the player's head reaches the tail, so the queue
		// drains even though no AMR plays.
		for (int i = 0; i < 20 && SoundPlayer.getInstance().queueHead != queued; i++)
			Thread.sleep(100);
		assertEquals(queued, SoundPlayer.getInstance().queueHead);
	}

	/**
	 * Distance along the surface from the ship to the boat, as Bearing measures it with the ship
	 * as origin.
	 */
	private static float distanceToBoat(Phone phone, SceneObject ship) {
		float[] boat = new float[3];
		float[] position = new float[3];
		phone.game.playerShip.node.getTranslation(boat);
		ship.node.getTranslation(position);
		Bearing bearing = new Bearing();
		bearing.setTarget(position, boat);
		return bearing.getDistance();
	}
}
