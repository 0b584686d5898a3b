/*
 * Drives the front-end screens by key presses through the Game driver and checks GameWorld statics
 * read by reflection. Each test starts its own MIDlet, which has fresh statics and an emptied save
 * store unless false is passed to a Game start method. The @After method ends that start's game
 * thread. The waitFor labels name the screen that each nextState and menuScreen value stands for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The jobs of the front end: start, language, title, menus, options, help, credits, missions, quit. */
public class FrontEndTest
{
	/**
	 * The driver for the current test; it is null when the test has already closed the MIDlet
	 * itself.
	 */
	private Game g;

	@After
	public void stop() throws Exception
	{
		if (g != null)
			g.stop();
	}

	/** Opens an options row from the main menu. */
	private void optionsRow(int row) throws Exception
	{
		// Row 2 of the main menu opens screen 3. The options highlight starts on row 0, so row
		// DOWN presses reach that row.
		g.pick(2, 3);
		g.press(Game.DOWN, row);
		g.press(Game.FIRE);
	}

	@Test
	public void startShowsLogosThenTitle() throws Exception
	{
		g = Game.start();
		g.press(Game.FIRE);
		// FIRE on the language screen takes the first language. The logo splash (state 0) then
		// gives way to the title (state -5).
		g.waitFor("logo splash", () -> g.i("nextState") == 0);
		g.waitFor("title", () -> g.i("nextState") == -5);
		assertEquals("SOUND ON", g.text(1, 0));
		g.press(Game.FIRE);
		g.waitFor("main menu", () -> g.i("nextState") == 1 && g.i("menuScreen") == 0);
	}

	@Test
	public void languageChoiceNamesTheTextFolder() throws Exception
	{
		g = Game.start();
		// Six DOWN presses end on selection 4, and three UP presses from there land on selection
		// 1, the language whose folder is FR.
		g.press(Game.DOWN, 6);
		assertEquals(4, g.i("menuSelection"));
		g.press(Game.UP, 3);
		g.press(Game.FIRE);
		g.waitFor("title", () -> g.i("nextState") == -5);
		// Config is read through the MIDlet's class loader, because this test's own Config class
		// is a separate copy with its own statics.
		assertEquals("FR", Game.get(g.world.getClassLoader().loadClass("unnamed.Config"), "language"));
		assertEquals("NOUVELLE PARTIE", g.text(0, 1));
	}

	@Test
	public void titleTogglesSound() throws Exception
	{
		g = Game.title();
		g.press(Game.DOWN);
		assertEquals(0, g.i("soundEnabled"));
		assertEquals("SOUND OFF", g.text(1, 0));
		g.press(Game.UP);
		assertEquals(1, g.i("soundEnabled"));
		// The sound label is also stored at entry (2, 2), and that copy follows the toggle too.
		assertEquals("SOUND ON", g.text(2, 2));
	}

	@Test
	public void mainMenuSkipsContinueWithoutProgress() throws Exception
	{
		g = Game.menu();
		// With no progress the highlight starts on row 1, and rows cycle 1 to 3. For example, DOWN
		// from 3 wraps to 1 and UP from 1 wraps to 3, so row 0 is never reached.
		assertEquals(1, g.i("selectedRow"));
		g.press(Game.DOWN, 2);
		assertEquals(3, g.i("selectedRow"));
		g.press(Game.DOWN);
		assertEquals(1, g.i("selectedRow"));
		g.press(Game.UP);
		assertEquals(3, g.i("selectedRow"));
	}

	@Test
	public void newGameAsksFirstWhenThereIsProgress() throws Exception
	{
		g = Game.menu();
		// A nonzero missionIndex stands for progress. New game then opens screen 7, where FIRE on
		// the first answer goes back to the menu and the second answer resets missionIndex to 0.
		g.set("missionIndex", 2);
		g.pick(1, 7);
		g.press(Game.FIRE);
		assertEquals(0, g.i("menuScreen"));
		g.pick(1, 7);
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		g.waitFor("briefing", () -> g.i("menuScreen") == 1);
		assertEquals(0, g.i("missionIndex"));
	}

	@Test
	public void missionSelectIsSavedAndContinuedAfterARestart() throws Exception
	{
		g = Game.menu();
		optionsRow(3);
		assertEquals(9, g.i("menuScreen"));
		g.press(Game.DOWN, 2);
		g.press(Game.FIRE);
		g.waitFor("briefing", () -> g.i("menuScreen") == 1);
		assertEquals(2, g.i("missionIndex"));
		g.stop();

		// Passing false keeps the record store, so the restart must load mission index 2 and
		// highlight row 0.
		g = Game.menu(false);
		assertEquals(2, g.i("missionIndex"));
		assertEquals(0, g.i("selectedRow"));
		g.press(Game.FIRE);
		g.waitFor("briefing", () -> g.i("menuScreen") == 1);
		assertTrue(((String[]) g.o("dialogStrings"))[0].length() > 0);
	}

	@Test
	public void optionsToggleSoundAndGoBack() throws Exception
	{
		g = Game.menu();
		optionsRow(0);
		// Row 0 toggles sound at once, both in GameWorld and in the canvas, and the back row lies
		// four rows below it.
		assertEquals(0, g.i("soundEnabled"));
		assertEquals(0, g.canvasInt("soundOn"));
		assertEquals("SOUND OFF", g.text(1, 0));
		g.press(Game.DOWN, 4);
		g.press(Game.FIRE);
		assertEquals(0, g.i("menuScreen"));
	}

	@Test
	public void helpAndCreditsPageThroughTheirTexts() throws Exception
	{
		g = Game.menu();
		optionsRow(1);
		// helpReady is waited for because the pages are ready later than the screen switch.
		g.waitFor("help", () -> g.i("menuScreen") == 6 && g.i("helpReady") == 1);
		assertTrue(g.i("pageCount") > 0);
		g.press(Game.RIGHT);
		assertEquals(1, g.i("currentPage"));
		g.press(Game.SOFT2);
		assertEquals(0, g.i("currentPage"));
		g.press(Game.FIRE);
		assertEquals(3, g.i("menuScreen"));
		g.press(Game.DOWN, 2);
		g.press(Game.FIRE);
		g.waitFor("credits", () -> g.i("menuScreen") == 8 && g.i("helpReady") == 1);
		assertTrue(((String[]) g.o("dialogStrings"))[0].contains("- VERSION 1.0.0 -"));
		g.press(Game.FIRE);
		assertEquals(3, g.i("menuScreen"));
	}

	@Test
	public void quitSavesAndClosesTheMidlet() throws Exception
	{
		g = Game.menu();
		// Screen 4 asks to quit. FIRE is sent as a separate down and up here, and the wait ends
		// when the MIDlet's static instance is cleared.
		g.pick(3, 4);
		g.press(Game.DOWN);
		g.down(Game.FIRE);
		g.up(Game.FIRE);
		g.waitFor("the MIDlet to close", () -> Game.get(g.midlet.getClass(), "instance") == null);
		assertNotEquals(0, g.canvasInt("quitRequested"));
		assertNull(Game.get(g.midlet, "canvas"));
		// The MIDlet is already closed, so clearing g keeps the @After method from stopping it
		// again.
		g = null;
	}
}
