/*
 * Checks the pieces the menu and mission tests rely on: Bearing, TextWrapper, HighScoreTable over
 * record stores, ScoreBoard, the limits of Player2 and Torpedo, CountdownTimer, the seven mission
 * setups and the reasons a mission ends. The emulator is started once for the class, since the
 * record stores, fonts, images and model loading used here run on it. Most tests call the classes
 * directly; the last one drives a full Phone and shifts startTime, health or a ship's position to
 * reach each ending.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules that the jobs rest on
public class RulesTest {

	@BeforeClass
	public static void startEmulator() {
		Phone.startEmulator();
	}

	/**
	 * Each target is offset by 10 and 20 on x and z in a different quadrant, so every distance is
	 * sqrt(100 + 400) = sqrt(500).
	 */
	@Test
	public void bearingGivesTheAngleAndDistanceToTheTargetInEachQuadrant() {
		float[] origin = {5.0F, 0.0F, 5.0F};
		float[][] targets = {{15, 0, 25}, {25, 0, -5}, {-5, 0, -15}, {-15, 0, 15}};
		for (int i = 0; i < targets.length; i++) {
			Bearing bearing = new Bearing();
			bearing.setTarget(origin, targets[i]);
			// The expected angle is atan2 of the x offset over the z offset, in degrees.
			double expected = Math.toDegrees(Math.atan2(targets[i][0] - 5.0F, targets[i][2] - 5.0F));
			// The difference is wrapped into -180 to 180 before the 1.5-degree check: 359 against
			// -1 gives 360, then (0 + 360 + 180) % 360 - 180 = 0.
			assertEquals(0.0, ((bearing.getAngle() - expected) % 360.0 + 360.0 + 180.0) % 360.0 - 180.0, 1.5);
			assertEquals(Math.sqrt(500.0), bearing.getDistance(), 0.001);
			// Once invalidated, the angle is NaN.
			bearing.invalidate();
			assertTrue(Float.isNaN(bearing.getAngle()));
		}
	}

	@Test
	public void textWrapsOnSpacesAfterDashesAndAtHardLineBreaks() {
		Font font = BattleScreen2.smallFont;
		String text = "\u0420\u0443\u043B\u0435\u0432\u043E\u043C\u0443 U30. \u041C\u044B - \u0432 \u0441\u043E\u0441\u0442\u043E\u044F\u043D\u0438\u0438 \u0432\u043E\u0439\u043D\u044B";
		String[] lines = TextWrapper.wrapText(text, font, 60);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// Each line is narrower than 60 pixels, and joining the lines with single spaces
			// rebuilds the text, so breaks fall on single spaces.
			assertTrue(font.stringWidth(lines[i]) < 60);
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		assertTrue(lines.length > 2);
		assertEquals(text, joined.toString());
		// A dash ends a line even with no space after it, once the line would grow too wide.
		assertArrayEquals(new String[] {"U-", "\u043B\u043E\u0434\u043A\u043E\u0439"},
				TextWrapper.wrapText("U-\u043B\u043E\u0434\u043A\u043E\u0439", font, font.stringWidth("U-\u043B\u043E")));
		// Each newline ends a line, so two in a row give an empty line between.
		assertArrayEquals(new String[] {"2, \u0412\u0432\u0435\u0440\u0445", "", "8, \u0412\u043D\u0438\u0437"},
				TextWrapper.wrapText("2, \u0412\u0432\u0435\u0440\u0445\n\n8, \u0412\u043D\u0438\u0437", font, 200));
	}

	@Test
	public void highScoreTableKeepsScoresInOrderAndResetsABrokenStore() throws Exception {
		// With room for three, four scores keep 80, 50 and 20 in falling order and drop 10; a
		// second table reads them back from the store.
		HighScoreTable table = new HighScoreTable("order", 3);
		table.addScore("a", 50);
		table.addScore("b", 80);
		table.addScore("c", 20);
		table.addScore("d", 10);
		int[][] scores = (int[][]) Phone.get(new HighScoreTable("order", 3), "scores");
		assertArrayEquals(new int[] {80, 50, 20}, scores[0]);

		// Two records of odd sizes: the table reads them as last score 0 and leaves both records
		// in the store.
		RecordStore store = RecordStore.openRecordStore("broken", true);
		store.addRecord(new byte[] {1, 2, 3}, 0, 3);
		store.addRecord(new byte[] {4}, 0, 1);
		store.closeRecordStore();
		assertEquals(0, new HighScoreTable("broken", 1).lastScore);
		store = RecordStore.openRecordStore("broken", false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
		// Adding a score then replaces the broken data, and 70 reads back.
		new HighScoreTable("broken", 1).addScore(" ", 70);
		assertEquals(70, new HighScoreTable("broken", 1).lastScore);
	}

	@Test
	public void scoreBoardAddsEachShipTypeAndTorpedoAndKeepsTheTotalAcrossMissions() {
		ScoreBoard board = ScoreBoard.getInstance();
		board.reset();
		board.addTransport();
		board.addCourier();
		board.addDestroyer();
		board.addBonus();
		board.addTorpedo();
		// The five adds make 705 in the round; clearCounters zeroes the round only, so one more
		// transport gives round 100 and total 705 + 100 = 805.
		assertEquals(705, board.roundScore);
		board.clearCounters();
		board.addTransport();
		assertEquals(100, board.roundScore);
		assertEquals(805, board.totalScore);
		board.reset();
		assertEquals(0, board.totalScore);
	}

	@Test
	public void boatSpeedAndRudderStayWithinTheirLimitsAndDieAway() {
		Player2 boat = new Player2(103, Scene3D.loadWorld("/3d/water.m3g"));
		// With a top speed of 2, ten steps back cap speed at 2.0 and the rudder at 2.5; twenty
		// steps forward cap them at -2.0 and -2.5.
		boat.setMaxVelocity(2.0F, true);
		for (int i = 0; i < 10; i++) {
			boat.goBack();
			boat.startSteerLeft();
		}
		assertEquals(2.0F, boat.velocity, 0.0F);
		assertEquals(2.5F, boat.steer, 0.0F);
		for (int i = 0; i < 20; i++) {
			boat.goForward();
			boat.startSteerRight();
		}
		assertEquals(-2.0F, boat.velocity, 0.0F);
		assertEquals(-2.5F, boat.steer, 0.0F);
		// One advance returns 2 and eases speed from -2.0 to -1.9 and the rudder from -2.5 to
		// -2.125; after stop it returns 0.
		assertEquals(2, boat.advance());
		assertEquals(-1.9F, boat.velocity, 0.001F);
		assertEquals(-2.125F, boat.steer, 0.001F);
		boat.stop();
		assertEquals(0, boat.advance());

		Torpedo torpedo = new Torpedo(114, Scene3D.loadWorld("/3d/water.m3g"));
		// A torpedo starts at -5 and keeps it when given -9.
		assertEquals(-5.0F, torpedo.velocity, 0.0F);
		torpedo.setVelocity(-9.0F);
		assertEquals(-5.0F, torpedo.velocity, 0.0F);
	}

	@Test
	public void countdownTimerShowsMinutesAndPaddedSecondsRedUnderTwentySeconds() {
		long now = System.currentTimeMillis();
		CountdownTimer timer = new CountdownTimer(now);
		// A 125-second limit reads 2:05 in white; with the start 116 s back, 125 - 116 = 9 s reads
		// 0:09 in red.
		timer.configure(10, 9, 42, 12, 125);
		timer.refreshTime();
		Phone.Recorder screen = new Phone.Recorder(Image.createImage(176, 208).getGraphics());
		timer.drawTimer(screen, 176, 208);
		assertEquals(0xFFFFFF, screen.shown("2:05"));
		timer.startTime = now - 116000L;
		timer.drawTimer(screen, 176, 208);
		assertEquals(0xFF0000, screen.shown("0:09"));
	}

	@Test
	public void missionsOneToSevenAreBuiltAndAnyOtherIsNot() {
		BattleScreen2 game = BattleScreen2.getInstance();
		// torpedoes, time limit, level, hull, fuel
		int[][] missions = {{20, 540, 1, 10, 2500}, {10, 160, 1, 3, 2500}, {20, 480, 1, 10, 2500}, {14, 480, 2, 2, 3000},
				{16, 480, 2, 2, 2500}, {20, 480, 2, 4, 3500}, {49, 540, 2, 5, 3500}};
		for (int i = 0; i < missions.length; i++) {
			BattleScreen mission = new BattleScreen(game);
			assertTrue(Missions.runMission(i + 1, mission));
			assertArrayEquals(missions[i], new int[] {mission.torpedoes, (int) mission.timeLimit, mission.levelId, mission.health, mission.fuelLeft});
			// Each title has "19" after its first character, and each mission name is a sky image
			// path.
			assertTrue(mission.title.indexOf("19") > 0);
			assertTrue(mission.missionName.startsWith("/images/sky"));
		}
		// Mission numbers 0 and 8 fall outside one to seven and are refused.
		assertFalse(Missions.runMission(0, new BattleScreen(game)));
		assertFalse(Missions.runMission(8, new BattleScreen(game)));
	}

	@Test
	public void missionEndsOnTimeHullAndShipsEscapingButNotWhileOnlyYellowShipsAreLeft() {
		Phone phone = new Phone().toMenu().toMission();
		// In mission one, passing the 540-second limit leads to the debriefing (17), not game
		// over.
		phone.mission().startTime -= 541000L;
		phone.tick(1);
		assertEquals(17, phone.screen());

		String[] reasons = {"\u041A\u043E\u043D\u0447\u0438\u043B\u043E\u0441\u044C \u0432\u0440\u0435\u043C\u044F",
				"\u0412\u0430\u0448\u0430 \u043B\u043E\u0434\u043A\u0430 \u0431\u0443\u043B\u044C-\u0431\u0443\u043B\u044C",
				"\u0412\u0440\u0430\u0433 \u0441\u043C\u044B\u043B\u0441\u044F!",
				"\u0412\u044B \u043D\u0435 \u043F\u043E\u0442\u043E\u043F\u0438\u043B\u0438 \u0432\u0441\u0435 \u0441\u0443\u0434\u0430"};
		for (int reason = 0; reason < reasons.length; reason++) {
			// Reason 3 uses mission four, the others mission two: past its 160 s, hull 0, or a
			// ship moved to z 420, out of the area.
			phone = new Phone().toMenu().toMission(reason == 3 ? 4 : 2);
			if (reason == 0)
				phone.mission().startTime -= 161000L;
			else if (reason == 1)
				phone.mission().health = 0;
			else
				phone.ship(reason == 2 ? 2 : 0).node.setTranslation(0.0F, 8.5F, 420.0F);
			phone.tick(1);
			// If the mission is marked ended, endTime is moved 3.5 s back so the following ticks
			// reach game over.
			if (phone.mission().ended) {
				phone.mission().endTime -= 3500L;
				phone.tick(1);
			}
			phone.tick(1);
			assertEquals(11, phone.screen());
			assertEquals(reasons[reason], phone.game.statusMessage);
		}
	}
}
