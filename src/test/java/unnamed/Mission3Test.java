package unnamed;

import org.junit.Test;
import static org.junit.Assert.*;

/** Mission 3: C4 breach, rockets and grenades, the mine, and the play-through. */
public class Mission3Test
{
	/** Main menu → Options → Mission select → MISSION 3 → briefing pages → play. */
	static Game mission() throws Exception
	{
		Game g = Game.mission(2);
		assertEquals(2, g.i("missionIndex"));
		return g;
	}

	static int x(Game g) { return g.actor(g.i("playerIndex"), "x") >> 8; }
	static int y(Game g) { return g.actor(g.i("playerIndex"), "y") >> 8; }
	static int count(Game g, int slot) { return ((int[]) Game.get(g.actor(g.i("playerIndex")), "itemCount"))[slot]; }

	/** Walks the controlled soldier to the centre of a tile, first across, then up or down. */
	static void go(Game g, int tx, int ty) throws Exception
	{
		for (int n = 0; n < 300; n++)
		{
			int dx = tx * 32 + 16 - x(g), dy = ty * 16 + 8 - y(g);
			if (Math.abs(dx) >= 4)
				g.press(dx > 0 ? Game.RIGHT : Game.LEFT);
			else if (Math.abs(dy) >= 4)
				g.press(dy > 0 ? Game.DOWN : Game.UP);
			else
				return;
		}
		fail("could not reach " + tx + "," + ty + " from " + x(g) + "," + y(g));
	}

	/** Item selection ('#'), up until the slot is selected, OK held over frames: it uses none of the item. */
	static void select(Game g, int slot) throws Exception
	{
		int left = count(g, slot);
		g.press(Game.POUND);
		g.waitFor("items", () -> g.i("nextState") == 7);
		for (int k = 0; k < 8 && g.actor(g.i("playerIndex"), "selectedItem") != slot; k++)
			g.press(Game.UP);
		g.hold(Game.FIRE, 3);
		g.waitFor("play", () -> g.i("nextState") == 2);
		assertEquals(slot, g.actor(g.i("playerIndex"), "selectedItem"));
		assertEquals(left, count(g, slot));
	}

	/** Waits for the pop-up with this text and closes it, each press held over frames. */
	static void message(Game g, int text) throws Exception
	{
		g.waitFor("message " + text, () -> g.i("dialogOpen") == 1 && g.i("dialogDelay") == 0);
		assertEquals(text, g.i("dialogMessage"));
		for (int k = 0; k < 40 && g.i("dialogOpen") == 1 && g.i("dialogMessage") == text; k++)
			g.hold(Game.FIRE, 3);
		assertTrue(g.i("dialogOpen") == 0 || g.i("dialogMessage") != text);
	}

	/** Place a charge where the soldier stands, walk off to (tx,ty), set it off. */
	static void c4(Game g, int tx, int ty) throws Exception
	{
		int left = count(g, 6);
		g.hold(Game.NUM5, 3);               // a press over several frames places the charge once
		assertEquals(1, g.i("c4Placed"));
		assertEquals(left - 1, count(g, 6));
		go(g, tx, ty);
		g.press(Game.NUM5);
		assertEquals(0, g.i("c4Placed"));
	}

	/** Soldier 1 selects C4, blows the breach at (14,4) and walks through the hole into room 1. */
	static void breach(Game g) throws Exception
	{
		select(g, 6);
		assertEquals(5, count(g, 6));
		go(g, 14, 4);
		c4(g, 12, 4);
		assertEquals(1, g.i("c4MadeHole"));
		for (int k = 0; k < 30 && g.i("currentRoom") == 0; k++)
			g.press(Game.RIGHT);
		assertEquals(1, g.i("currentRoom"));
		g.waitFor("room 1", () -> g.i("roomFadeTimer") == 0);
		assertTrue(x(g) > 512);
		assertEquals(10, g.actor(0, "healthLeft"));
	}

	@Test
	public void c4BreachLeadsIntoTheNextRoom() throws Exception
	{
		Game g = mission();
		go(g, 12, 4);
		for (int k = 0; k < 25; k++)
			g.press(Game.RIGHT);
		assertEquals(0, g.i("currentRoom"));       // the wall holds before the breach
		assertTrue(x(g) < 480);
		breach(g);
		g.stop();
	}

	@Test
	public void rocketKillsTheGuardAndGrenadeHitsTheGun() throws Exception
	{
		Game g = mission();
		breach(g);
		select(g, 4);
		go(g, 18, 9);
		g.press(Game.RIGHT);
		g.hold(Game.NUM5, 3);               // one rocket however long the press
		assertEquals(3, count(g, 4));
		g.waitFor("guard hit", () -> g.actor(2, "healthLeft") == 0);
		message(g, 9);
		assertEquals("closing the message fires nothing", 3, count(g, 4));
		select(g, 5);
		go(g, 19, 12);
		g.press(Game.RIGHT);
		g.press(Game.NUM5);
		g.frames(12);
		assertEquals(0, count(g, 5));
		message(g, 7);
		assertEquals(1, g.i("objective4Done"));
		g.stop();
	}

	@Test
	public void touchingTheMineSetsItOff() throws Exception
	{
		Game g = mission();
		breach(g);
		go(g, 17, 2);
		for (int k = 0; k < 30 && g.actor(0, "healthLeft") > 0; k++)
			g.press(Game.RIGHT);
		assertEquals(0, g.actor(0, "healthLeft"));
		assertEquals(0, ((byte[]) g.o("objectData"))[3 * 9 + 7]);
		assertEquals(0, ((byte[]) g.o("blockData"))[1 * 6 + 4]);
		g.stop();
	}

	/** A blast that reaches the mine sets it off once, and it clears who stands beside the mine. */
	@Test
	public void aBlastSetsOffTheMineOnce() throws Exception
	{
		Game g = mission();
		breach(g);
		go(g, 19, 2);                       // 32 px left of the mine at (656,40)
		g.stop();
		g.call("blastObjectsAt", 640, 60);
		assertEquals(0, g.actor(0, "healthLeft"));
		assertEquals(0, ((byte[]) g.o("objectData"))[3 * 9 + 7]);
		g.actor(0, "healthLeft", 10);
		g.call("blastObjectsAt", 640, 60);
		assertEquals("no second blast", 10, g.actor(0, "healthLeft"));
	}

	@Test
	public void playThroughToTheDebriefing() throws Exception
	{
		Game g = mission();
		breach(g);
		go(g, 19, 5);                       // C4 on the radio, flag #41
		c4(g, 17, 5);
		message(g, 5);
		assertEquals(1, g.i("objective1Done"));
		go(g, 17, 9);                       // the beacon: action, then wait on the marker
		g.press(Game.NUM5);
		message(g, 8);
		assertEquals(1, g.i("objective2Done"));
		select(g, 4);                       // a rocket at the guard, then one at the gun
		g.press(Game.RIGHT);
		g.press(Game.NUM5);
		message(g, 9);
		go(g, 17, 12);
		g.press(Game.RIGHT);
		g.press(Game.NUM5);
		message(g, 7);
		assertEquals(1, g.i("objective4Done"));
		g.press(Game.STAR);                 // soldier 2, in the yard: five charges on the fuel dump
		g.waitFor("soldier 2", () -> g.i("playerIndex") == 1 && g.i("currentRoom") == 0 && g.i("roomFadeTimer") == 0);
		select(g, 6);
		int[] texts = {1, 2, 3, 4, 6};
		for (int k = 0; k < 5; k++)
		{
			go(g, 2 + 3 * k, 10);
			c4(g, 2 + 3 * k, 7);
			message(g, texts[k]);
		}
		assertEquals(1, g.i("objective3Done"));
		message(g, 23);
		g.waitFor("debriefing", () -> g.i("nextState") == 1 && g.i("menuScreen") == 2);
		assertTrue(((String[]) g.o("dialogStrings"))[24].startsWith("MISSION 3\nCOMPLETE"));
		g.stop();
	}
}
