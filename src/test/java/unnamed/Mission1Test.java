/*
 * Plays mission 1 by key presses through the Game driver and checks GameWorld statics and actor
 * fields read by reflection. The helpers reach the briefing, page into play, walk the controlled
 * soldier to a map coordinate, choose an item on the item screen (state 7) and page pop-ups
 * closed. The tests rely on the mission's fixed layout: actors 0 and 1 are the two soldiers, and
 * the assertions treat actor 2 as the sentry and actor 3 as the guard. The coordinates passed to
 * walk are map pixels taken from that layout.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Mission 1 played by keys: briefing, moving, switching, items, pickups, radio, pause menu, success, failure. */
public class Mission1Test
{
	private Game g;

	@After
	public void stop() throws Exception
	{
		if (g != null)
			g.stop();
	}

	/** Main menu (no saved game: New game highlighted) → briefing of mission 1. */
	private void briefing() throws Exception
	{
		// A fresh start has no save, so FIRE on the default row opens the briefing. pageCount is
		// also waited for, because the pages are ready later than the screen.
		g = Game.menu();
		g.press(Game.FIRE);
		g.waitFor("briefing", () -> g.i("menuScreen") == 1 && g.i("nextState") == 1 && g.i("pageCount") > 0);
		assertEquals(0, g.i("missionIndex"));
	}

	/** Pages the briefing into the mission. */
	private void mission() throws Exception
	{
		briefing();
		// Up to five FIRE presses page through the briefing, and the loop stops as soon as play
		// (state 2) begins.
		for (int k = 0; k < 5 && g.i("nextState") != 2; k++)
			g.press(Game.FIRE);
		g.waitFor("mission", () -> g.i("nextState") == 2);
	}

	/**
	 * Actor positions carry 8 fraction bits, so for example an x of 28672 shifted right by 8 gives
	 * pixel 112.
	 */
	private int x(int a) { return g.actor(a, "x") >> 8; }
	private int y(int a) { return g.actor(a, "y") >> 8; }

	/** Holds a direction key until the controlled soldier reaches the coordinate (or a pop-up opens). */
	private void walk(int key, int to) throws Exception
	{
		boolean h = key == Game.LEFT || key == Game.RIGHT;
		// sign makes the test true once the soldier has passed the target in the direction of
		// travel. Walking RIGHT to 222 from 112 gives 1 * (112 - 222) < 0 until x reaches 222.
		// Walking LEFT to 134 from 222 gives -1 * (222 - 134) < 0 until x drops to 134.
		int sign = key == Game.RIGHT || key == Game.DOWN ? 1 : -1;
		// The key is held rather than tapped so that it stays set on every frame of play. The
		// finally block releases it even on a timeout, so no held key carries into later presses.
		g.down(key);
		try
		{
			g.waitFor("walk", 5000, () -> {
				int p = g.i("playerIndex");
				return sign * ((h ? x(p) : y(p)) - to) >= 0 || g.i("dialogOpen") != 0;
			});
		}
		finally
		{
			g.up(key);
		}
		g.frames(2);
	}

	/** '#', then up/down to the item slot, then FIRE. */
	private void item(int slot) throws Exception
	{
		g.press(Game.POUND);
		assertEquals(7, g.i("nextState"));
		// At most eight DOWN presses are made. If the slot is never reached, the loop just ends
		// and the caller's later asserts fail.
		for (int k = 0; k < 8 && g.actor(0, "selectedItem") != slot; k++)
			g.press(Game.DOWN);
		g.press(Game.FIRE);
		assertEquals(2, g.i("nextState"));
	}

	/** Waits for the pop-up showing text t and pages it closed. */
	private void popup(int t) throws Exception
	{
		// A dialogDelay of 0 means the pop-up has finished its wait. Up to 40 FIRE presses then
		// page it, stopping once it closes or play ends.
		g.waitFor("pop-up " + t, () -> g.i("dialogOpen") == 1 && g.i("dialogDelay") == 0);
		assertEquals(t, g.i("dialogMessage"));
		for (int k = 0; k < 40 && g.i("dialogOpen") == 1 && g.i("nextState") == 2; k++)
			g.press(Game.FIRE);
	}

	@Test
	public void j8BriefingStartsTheMission() throws Exception
	{
		briefing();
		int pages = g.i("pageCount");
		assertTrue(pages >= 2);
		// Every page but the last keeps the menu state (1), and the last FIRE starts the mission.
		for (int p = 1; p < pages; p++)
		{
			g.press(Game.FIRE);
			assertEquals(p, g.i("currentPage"));
			assertEquals(1, g.i("nextState"));
		}
		g.press(Game.FIRE);
		g.waitFor("mission", () -> g.i("nextState") == 2);
		assertEquals(4, g.i("actorCount"));
		assertArrayEquals(new int[] {112, 104, 112, 136}, new int[] {x(0), y(0), x(1), y(1)});
		assertEquals(1, g.actor(0, "lifeState"));
		assertEquals(1, g.actor(1, "lifeState"));
	}

	@Test
	public void j13j14MoveAndSwitchSoldiers() throws Exception
	{
		mission();
		g.hold(Game.RIGHT, 5);
		assertTrue(x(0) > 112);
		// Facing reads 0 after moving right and 6 after moving up.
		assertEquals(0, g.actor(0, "facing"));
		g.hold(Game.UP, 3);
		assertTrue(y(0) < 104);
		assertEquals(6, g.actor(0, "facing"));
		// STAR passes control to the other soldier, and only the controlled soldier moves, so
		// soldier 0's x stays put.
		g.press(Game.STAR);
		g.waitFor("switch", () -> g.i("playerIndex") == 1);
		int x0 = x(0);
		g.hold(Game.RIGHT, 5);
		assertTrue(x(1) > 112);
		assertEquals(x0, x(0));
		g.press(Game.STAR);
		g.waitFor("switch back", () -> g.i("playerIndex") == 0);
	}

	@Test
	public void j15ItemChoice() throws Exception
	{
		mission();
		g.press(Game.POUND);
		assertEquals(7, g.i("nextState"));
		// From the pistol (1), DOWN steps to 2 and then to 7, and UP goes back to 2.
		assertEquals(1, g.actor(0, "selectedItem"));
		g.press(Game.DOWN);
		assertEquals(2, g.actor(0, "selectedItem"));
		g.press(Game.DOWN);
		assertEquals(7, g.actor(0, "selectedItem"));
		g.press(Game.UP);
		assertEquals(2, g.actor(0, "selectedItem"));
		g.press(Game.FIRE);
		assertEquals(2, g.i("nextState"));
		assertEquals(2, g.actor(0, "selectedItem"));
	}

	@Test
	public void j16KnifeMedikitPistolRifle() throws Exception
	{
		mission();
		// The knife (slot 0) kills the sentry with one stab, setting its healthLeft to 0.
		item(0);
		walk(Game.DOWN, 112);
		walk(Game.RIGHT, 222);
		g.press(Game.NUM5);
		assertEquals("the knife kills the unwarned sentry", 0, g.actor(2, "healthLeft"));
		walk(Game.LEFT, 134);
		walk(Game.DOWN, 136);
		walk(Game.LEFT, 128);
		item(7);
		// Soldier 1's health is lowered to 3 so that the kit visibly brings it to 10.
		g.actor(1, "healthLeft", 3);
		g.press(Game.NUM5);
		assertEquals(10, g.actor(1, "healthLeft"));
		assertEquals("the kit is used up", 0, ((int[]) Game.get(g.actor(0), "itemCount"))[7]);
		assertEquals("back to the pistol", 1, g.actor(0, "selectedItem"));
		walk(Game.UP, 110);
		walk(Game.RIGHT, 360);
		// Shots are fired only once the guard is the target, with eight frames between them until
		// the first hit lands.
		g.waitFor("guard in sight", () -> g.actor(0, "targetIndex") == 3);
		for (int k = 0; k < 8 && g.actor(3, "healthLeft") == 3; k++)
		{
			g.press(Game.NUM5);
			g.frames(8);
		}
		assertEquals("a pistol bullet takes one point", 2, g.actor(3, "healthLeft"));
		assertEquals("the pistol is unlimited", 10, ((int[]) Game.get(g.actor(0), "itemCount"))[1]);
		item(2);
		g.shootUntilDead(3);
		assertTrue(((int[]) Game.get(g.actor(0), "itemCount"))[2] < 50);
	}

	@Test
	public void j21ShotCrateGivesItsPickup() throws Exception
	{
		mission();
		g.press(Game.LEFT);
		g.press(Game.NUM5);
		g.waitFor("crate open", () -> ((int[]) g.o("triggerTable"))[2] == 1);
		walk(Game.LEFT, 60);
		g.frames(2);
		// The crate's pickup sets slot 2's count to 100.
		assertEquals(100, ((int[]) Game.get(g.actor(0), "itemCount"))[2]);
	}

	@Test
	public void j22RadioMessage() throws Exception
	{
		mission();
		// The walk ends at the radio pop-up, because the walk helper also stops when dialogOpen
		// becomes nonzero.
		walk(Game.UP, 79);
		assertEquals(1, g.i("dialogOpen"));
		assertEquals(5, g.i("dialogMessage"));
		int y0 = y(0);
		g.hold(Game.UP, 4);
		assertEquals("the world waits while the pop-up is open", y0, y(0));
		g.press(Game.FIRE);
		assertEquals(0, g.i("dialogOpen"));
		// Stepping back and returning over the same spot must not reopen message 5.
		g.hold(Game.DOWN, 2);
		g.hold(Game.UP, 3);
		assertEquals("a message shows once", 0, g.i("dialogOpen"));
	}

	@Test
	public void j23j26PauseMenu() throws Exception
	{
		mission();
		walk(Game.RIGHT, 240);
		walk(Game.DOWN, 296);
		// Holding 5 for 45 frames at the marker sends the signal and brings up pop-up 1. SOFT1
		// then opens the pause menu (state 4), whose first row resumes play.
		g.hold(Game.NUM5, 45);
		popup(1);
		g.press(Game.SOFT1);
		assertEquals(4, g.i("nextState"));
		g.press(Game.FIRE);
		assertEquals("resume", 2, g.i("nextState"));
		g.press(Game.SOFT1);
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		// The row below resume shows the objective summary (state 9). Only the signal objective is
		// complete at this point.
		assertEquals(9, g.i("nextState"));
		String s = g.o("summaryText").toString();
		assertTrue(s, s.contains("SEND THE SIGNAL\nCOMPLETE") && s.contains("DESTROY THE RADAR\nNOT COMPLETE")
				&& s.contains("DESTROY THE FUEL STORE\nNOT COMPLETE"));
		g.press(Game.FIRE);
		assertEquals(4, g.i("nextState"));
		int sound = g.i("soundEnabled");
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		assertEquals(1 - sound, g.i("soundEnabled"));
		assertEquals(sound == 1 ? "SOUND OFF" : "SOUND ON", g.text(2, 2));
		g.press(Game.DOWN, 2);
		g.press(Game.FIRE);
		// Two rows below the sound row, FIRE opens the quit prompt (state 5), and its second
		// answer leads back to the main menu.
		assertEquals(5, g.i("nextState"));
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		g.waitFor("main menu", () -> g.i("nextState") == 1 && g.i("menuScreen") == 0);
	}

	@Test
	public void j20j27MissionOnePlayedThrough() throws Exception
	{
		mission();
		walk(Game.RIGHT, 240);
		walk(Game.DOWN, 296);
		// The wait is for actionIcon to reach 55 at the marker before the key is held.
		g.waitFor("the marker's action icon", () -> g.i("actionIcon") == 55);
		g.hold(Game.NUM5, 45);
		assertEquals(1, g.i("objective1Done"));
		popup(1);
		walk(Game.UP, 264);
		g.press(Game.LEFT);
		g.press(Game.NUM5);
		g.waitFor("targets", () -> g.i("objective2Done") == 1 && g.i("objective3Done") == 1);
		popup(4);
		assertEquals(1, g.i("objective4Done"));
		// Fifteen frames pass, and objective 5 stays 0 while enemies 2 and 3 are alive, so both
		// are then shot with the rifle.
		g.frames(15);
		assertEquals("enemies are left", 0, g.i("objective5Done"));
		item(2);
		walk(Game.UP, 190);
		g.shootUntilDead(2);
		walk(Game.UP, 110);
		walk(Game.RIGHT, 360);
		g.shootUntilDead(3);
		// Clearing the mission opens the debriefing (screen 2). Paging through it returns to the
		// menu with missionIndex 1, and a restart that keeps the save must restore that index.
		g.waitFor("debriefing", () -> g.i("nextState") == 1 && g.i("menuScreen") == 2);
		for (int k = 0; k < 5 && g.i("menuScreen") == 2; k++)
			g.press(Game.FIRE);
		g.waitFor("main menu", () -> g.i("menuScreen") == 0);
		assertEquals(1, g.i("missionIndex"));
		g.stop();
		g = Game.menu(false);
		assertEquals("mission 2 saved", 1, g.i("missionIndex"));
		assertEquals("Continue shown and highlighted", 0, g.i("selectedRow"));
	}

	@Test
	public void j28BothSoldiersDownFailsTheMission() throws Exception
	{
		mission();
		g.press(Game.DOWN);
		g.press(Game.NUM5);
		// After DOWN and one shot, both soldiers are expected down. Failure then shows pop-up 25
		// with nextMessageFlag -1, and paging it closed returns to the main menu.
		g.waitFor("both down", () -> g.actor(0, "lifeState") <= 0 && g.actor(1, "lifeState") <= 0);
		g.waitFor("failure pop-up", () -> g.i("dialogOpen") == 1 && g.i("dialogMessage") == 25 && g.i("dialogDelay") == 0);
		assertEquals(-1, g.i("nextMessageFlag"));
		for (int k = 0; k < 40 && g.i("nextState") == 2; k++)
			g.press(Game.FIRE);
		assertEquals(1, g.i("nextState"));
		assertEquals(0, g.i("menuScreen"));
	}
}
