/*
 * Drives the game through a headless Phone from the splash images to the main menu and each of its
 * screens, checking screen ids, drawn text and queued sounds. Every Phone clears the BattleScreen2
 * and ScoreBoard singletons but keeps the record stores, so the sound setting and the best score
 * carry from one Phone to the next within a test. The ids seen here are 11 on the splash, 15 for
 * the main menu, 14 for the text pager, 12 for setup and 10 for the best score. The last two tests
 * start the MIDlet itself and work on the canvas its own thread makes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

// Jobs 1 to 7 and 19 of ../shared/jobs.md: the start, the main menu and its screens
public class MenuTest {

	/**
	 * Right after start the splash shows as screen 11; the main menu's first label only appears
	 * once the splash is passed.
	 */
	@Test
	public void splashAdvancesOnFireAndEveryThreeSecondsThenMainMenu() throws InterruptedException {
		Phone phone = new Phone();
		phone.tick(1);
		assertEquals(11, phone.screen());
		// FIRE moves to the next splash image, so the id stays 11.
		phone.press(Phone.FIRE);
		assertEquals(11, phone.screen());
		// Sleeping just over three seconds lets the next tick pass the last splash image on time
		// alone.
		Thread.sleep(3100);
		phone.tick(1);
		assertEquals(15, phone.screen());
		assertTrue(phone.shown("\u0421\u0442\u0430\u0440\u0442") >= 0);
	}

	@Test
	public void mainMenuCyclesItsSixItemsAndPlaysItsSound() {
		// soundsQueued is the queue tail, which wraps, so one new sound is checked as (sounds + 1)
		// % 5.
		int sounds = Phone.soundsQueued();
		Phone phone = new Phone().toMenu();
		assertEquals((sounds + 1) % 5, Phone.soundsQueued());
		// UP from the first item wraps round to the last one, whose label matches PauseMenu's
		// third.
		phone.press(Phone.UP);
		assertTrue(phone.shown("\u0412\u044B\u0445\u043E\u0434") >= 0);
		// From the last item (index 5), two steps down wrap to 0 and then 1, the item that pick(1)
		// opens as the best score.
		phone.press(Canvas.KEY_NUM8, 2);
		assertTrue(phone.shown("\u0420\u0435\u043A\u043E\u0440\u0434\u044B") >= 0);
		// Six steps down bring the cursor back to the same item, which is what shows the menu has
		// six items.
		phone.press(Phone.DOWN, 6);
		assertTrue(phone.shown("\u0420\u0435\u043A\u043E\u0440\u0434\u044B") >= 0);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(10, phone.screen());
	}

	@Test
	public void helpScrollsPagesAndGoesBackToTheMenu() {
		Phone phone = new Phone().toMenu();
		// pick(3) opens the help text in the pager (screen 14); the heading checked below is not
		// on its first page.
		phone.pick(3);
		assertEquals(14, phone.screen());
		assertTrue(phone.shown("\u0423\u043F\u0440\u0430\u0432\u043B\u0435\u043D\u0438\u0435:") < 0);
		// None of these three keys leaves the pager.
		phone.press(Canvas.KEY_NUM8);
		phone.press(Phone.UP);
		phone.press(Canvas.KEY_NUM5);
		assertEquals(14, phone.screen());
		// At most ten FIRE presses, so a pager that never closes fails the assert below instead of
		// hanging.
		for (int pages = 0; phone.screen() == 14 && pages < 10; pages++) {
			// The page that carries the heading must also carry the stop-key line.
			if (phone.shown("\u0423\u043F\u0440\u0430\u0432\u043B\u0435\u043D\u0438\u0435:") >= 0)
				assertTrue(phone.shown("0 - \u0421\u0442\u043E\u043F") >= 0);
			phone.press(Phone.FIRE);
		}
		assertEquals(15, phone.screen());
	}

	@Test
	public void creditsShowTheCompanyAndGoBack() {
		Phone phone = new Phone().toMenu();
		phone.pick(4);
		assertEquals(14, phone.screen());
		assertTrue(phone.shown("Company: Sample Studio") >= 0);
		phone.press(Phone.FIRE);
		assertEquals(15, phone.screen());
	}

	@Test
	public void soundOptionIsKeptInSetupAcrossRunsAndSilencesTheSoundPlayer() {
		Phone phone = new Phone().toMenu();
		// pick(2) opens setup (screen 12), where the sound option starts on.
		phone.pick(2);
		assertEquals(12, phone.screen());
		assertTrue(phone.shown(": \u0414\u0430") >= 0);
		// KEY_NUM6 flips the option; SOFT_RIGHT then stores it and goes back to the menu.
		phone.press(Canvas.KEY_NUM6);
		assertTrue(phone.shown(": \u041D\u0435\u0442") >= 0);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(15, phone.screen());
		assertFalse(BattleScreen2.soundEnabled);
		// With sound off, a play call adds nothing to the queue.
		int sounds = Phone.soundsQueued();
		SoundPlayer.getInstance().play("/audio/fire.amr");
		assertEquals(sounds, Phone.soundsQueued());

		// A new Phone reads the option back from its record store, where it is still off.
		phone = new Phone().toMenu();
		phone.pick(2);
		assertTrue(phone.shown(": \u041D\u0435\u0442") >= 0);
		// LEFT flips it back on before the right soft key stores it again.
		phone.press(Phone.LEFT);
		phone.press(Phone.SOFT_RIGHT);
		phone = new Phone().toMenu();
		phone.pick(2);
		assertTrue(phone.shown(": \u0414\u0430") >= 0);
		assertTrue(BattleScreen2.soundEnabled);
	}

	@Test
	public void bestScoreShowsTheScoreKeptInHsl() {
		Phone phone = new Phone();
		// The score goes into the "hsl" store of one entry before the menu is reached, and the
		// best-score screen shows it.
		new HighScoreTable("hsl", 1).addScore(" ", 4321);
		phone.toMenu();
		phone.pick(1);
		assertEquals(10, phone.screen());
		assertTrue(phone.shown("4321") >= 0);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(15, phone.screen());
	}

	@Test
	public void rightSoftKeyInTheMainMenuEndsTheMidlet() throws Exception {
		// startApp starts GameMidlet's own thread, which makes a new canvas; the keys below go to
		// that canvas, not to the Phone's.
		Phone phone = new Phone();
		phone.midlet.startApp();
		GameCanvas canvas = awaitGameThreadCanvas(phone);
		canvas.keyPressed(Canvas.KEY_NUM5);
		canvas.keyPressed(Canvas.KEY_NUM5);
		// Polls up to 50 times 100 ms, so about five seconds, for the main menu.
		for (int i = 0; i < 50 && phone.screen() != 15; i++)
			Thread.sleep(100);
		Thread.sleep(300);
		canvas.keyPressed(Phone.SOFT_RIGHT);
		// The right soft key on the main menu sets MIDlet's private destroyed field, read through
		// reflection.
		assertTrue(((Boolean) Phone.get(MIDlet.class, phone.midlet, "destroyed")).booleanValue());
	}

	@Test
	public void pauseAppAndStartAppKeepTheSoundSetting() throws Exception {
		Phone phone = new Phone();
		// The field is false at pauseApp and true at startApp; the assert shows the value in force
		// at pauseApp wins after the restart.
		BattleScreen2.soundEnabled = false;
		phone.midlet.pauseApp();
		BattleScreen2.soundEnabled = true;
		phone.midlet.startApp();
		awaitGameThreadCanvas(phone);
		assertFalse(BattleScreen2.soundEnabled);
		phone.midlet.destroyApp(true);
	}

	// The canvas that GameMidlet's own thread made
	private static GameCanvas awaitGameThreadCanvas(Phone phone) throws InterruptedException {
		// Polls up to 100 times 50 ms, five seconds, until the static canvas is no longer the
		// Phone's; if it never changes, the Phone's own canvas comes back.
		for (int i = 0; i < 100 && BattleScreen2.canvas == phone.canvas; i++)
			Thread.sleep(50);
		return BattleScreen2.canvas;
	}
}
