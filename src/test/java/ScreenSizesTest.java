/*
 * Runs the menu and mission one on 132x176 and 128x160 screens, checking the canvas width, the
 * first menu label, the timer and a filled green bar placed for each size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 18 of ../shared/jobs.md: the 132x176 and 128x160 layouts (the 176-wide one runs in the other tests)
public class ScreenSizesTest {

	@Test
	public void smallerScreensGetTheirMenuAndMissionLayouts() {
		// Each row holds width, height, then the bar's expected x, row and width.
		int[][] layouts = {{132, 176, 53, 9, 44}, {128, 160, 54, 8, 39}};
		for (int i = 0; i < layouts.length; i++) {
			int[] layout = layouts[i];
			Phone phone = new Phone(layout[0], layout[1]).toMenu();
			assertEquals(layout[0], phone.canvas.gameWidth);
			assertTrue(phone.shown("\u0421\u0442\u0430\u0440\u0442") >= 0);
			phone.toMission();
			assertEquals(2, phone.screen());
			assertEquals(layout[2], phone.rectangle(true, 0x00FF00, layout[3])[0]);
			assertEquals(layout[4], phone.rectangle(true, 0x00FF00, layout[3])[1]);
			assertTrue(phone.shown("9:00") >= 0);
		}
	}
}
