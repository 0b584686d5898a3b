package unnamed;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/** Missions 4 and 5 (Level_4/5 data, M4/M5 texts), played by keys. */
public class Mission45Test
{
	private Game g;
	private int[] seen;

	@After
	public void stop() throws Exception
	{
		if (g != null)
			g.stop();
	}

	/** The turret fires at the soldier (its shot dies in the cover wall); a rocket destroys it. */
	@Test
	public void turretFiresAtTheSoldierAndARocketDestroysIt() throws Exception
	{
		mission(4);
		read(1);
		weapon(4);
		walk(Game.UP, () -> y() <= 388);
		g.waitFor("turret shot", () -> (seen = shot()) != null);
		int[] s = seen.clone();
		assertEquals("fired by vehicle 0", 2, s[12]);
		assertEquals("aimed at the soldier", x(), (s[0] >> 8) + s[10] * (y() - (s[1] >> 8)) / s[11], 8);
		g.waitFor("shot stopped by the wall", () -> shot() == null);
		rocketTurret(0);
		assertEquals(10, g.actor(0, "healthLeft"));
		assertEquals(5, ((int[]) Game.get(g.actor(0), "itemCount"))[4]);
	}

	/** '#' selects the sniper rifle, the crosshair appears, arrows move it, action kills. */
	@Test
	public void sniperRifleKillsTheGuardBehindTheFence() throws Exception
	{
		mission(4);
		read(1);
		snipePenGuard();
		assertEquals(5, ((int[]) Game.get(g.actor(0), "itemCount"))[3]);
	}

	/** Mission 4: all enemies dead (5, 6), evacuation marker (23), debriefing, Continue. */
	@Test
	public void mission4PlayThrough() throws Exception
	{
		mission(4);
		read(1);
		snipePenGuard();
		weapon(4);
		walk(Game.RIGHT, () -> x() >= 88);
		step(Game.RIGHT, () -> x() >= 100);
		duel(0, 300);
		walk(Game.RIGHT, () -> x() >= 208);
		walk(Game.UP, () -> y() <= 240);
		step(Game.UP, () -> y() <= 196);
		rocketGuard(3);
		read(5, 6);
		assertEquals(1, g.i("objective1Done"));
		walk(Game.UP, () -> y() <= 44);
		read(23);
		debriefing();
		assertEquals(4, g.i("missionIndex"));
		assertEquals("Continue shown", 0, g.i("selectedRow"));
		g.press(Game.FIRE);
		g.waitFor("mission 5 briefing", () -> g.i("menuScreen") == 1 && g.i("briefingReady") == 1);
		assertTrue(((String[]) g.o("dialogStrings"))[0].startsWith("MISSION 5"));
	}

	/** Mission 5: vehicles (1-4), lock (22), markers (5-8), radio (9, 23), wrap to 0. */
	@Test
	public void mission5PlayThroughEndsTheCampaign() throws Exception
	{
		mission(5);
		read(10);
		weapon(4);
		int[] vehicle = {2, 6, 7, 8}, y = {972, 764, 556, 348};
		for (int k = 0; k < 4; k++)
		{
			duel(vehicle[k], y[k], k + 1);
			if (k < 3)
				step(Game.LEFT, () -> x() <= 124);
		}
		assertEquals(1, g.i("objective1Done"));
		walk(Game.RIGHT, () -> x() >= 208);
		walk(Game.UP, () -> y() <= 240);
		step(Game.UP, () -> y() <= 196);
		rocketGuard(2);
		walk(Game.UP, () -> y() <= 28);
		step(Game.LEFT, () -> x() <= 156);
		g.press(Game.NUM5);
		read(22);
		step(Game.DOWN, () -> y() >= 196);
		step(Game.RIGHT, () -> x() >= 164);
		g.press(Game.NUM5);
		read(5);
		walk(Game.LEFT, () -> x() <= 64);
		step(Game.LEFT, () -> x() <= 56);
		read(6);
		walk(Game.UP, () -> y() <= 96);
		step(Game.UP, () -> y() <= 76);
		read(7);
		walk(Game.RIGHT, () -> x() >= 180);
		step(Game.RIGHT, () -> x() >= 196);
		read(8);
		step(Game.LEFT, () -> x() <= 156);
		walk(Game.UP, () -> y() <= 28);
		read(9, 23);
		debriefing();
		assertEquals("campaign wraps", 0, g.i("missionIndex"));
		assertEquals("no Continue", 1, g.i("selectedRow"));
		g.press(Game.UP);
		assertEquals("Continue skipped", 3, g.i("selectedRow"));
		g.stop();
		g = Game.menu();
		assertEquals("saved", 0, g.i("missionIndex"));
	}

	// ------------------------------------------------------------------ moves

	/** Options, Mission select, MISSION n, then FIRE through the briefing. */
	private void mission(int n) throws Exception
	{
		g = Game.mission(n - 1);
	}

	/** '#', down to the slot, FIRE. */
	private void weapon(int slot) throws Exception
	{
		g.press(Game.POUND);
		g.waitFor("items", () -> g.i("nextState") == 7);
		for (int k = 0; k < 8 && g.actor(0, "selectedItem") != slot; k++)
			g.press(Game.DOWN);
		g.press(Game.FIRE);
		g.waitFor("play", () -> g.i("nextState") == 2);
	}

	private void walk(int key, BooleanSupplier until) throws Exception
	{
		g.down(key);
		g.waitFor("walk", until);
		g.up(key);
		g.frames(2);
	}

	/** Taps the key (one 4-px step each) until the condition holds. */
	private void step(int key, BooleanSupplier until) throws Exception
	{
		for (int k = 0; k < 100 && !until.getAsBoolean(); k++)
			g.press(key);
		assertTrue(until.getAsBoolean());
	}

	/** Waits for each pop-up in turn, checks its text index and closes it. */
	private void read(int... texts) throws Exception
	{
		for (int t : texts)
		{
			g.waitFor("message " + t, () -> g.i("dialogOpen") == 1 && g.i("dialogDelay") == 0);
			assertEquals(t, g.i("dialogMessage"));
			for (int k = 0; k < 60 && g.i("dialogOpen") == 1 && g.i("dialogMessage") == t; k++)
				g.press(Game.FIRE);
		}
	}

	/** Walks to the mission-4 sniper spot north of the pen and shoots its guard (actor 2). */
	private void snipePenGuard() throws Exception
	{
		walk(Game.UP, () -> y() <= 600);
		walk(Game.LEFT, () -> x() <= 48);
		weapon(3);
		assertEquals("crosshair", 1, g.i("aimResult"));
		for (int k = 0; k < 80; k++)
		{
			int dx = (g.i("targetX") - g.actor(2, "x")) >> 8;
			int dy = (g.i("targetY") - g.actor(2, "y")) / 256 + 15;
			if (dx * dx + dy * dy < 64)
				break;
			g.press(dx < -3 ? Game.RIGHT : dx > 3 ? Game.LEFT : Game.DOWN);
		}
		g.waitFor("guard in the sight", () -> g.i("aimResult") == 2 && g.actor(0, "targetIndex") == 2);
		g.press(Game.NUM5);
		assertTrue(g.actor(2, "lifeState") <= 0);
	}

	/** Up to the cover wall: let the vehicle fire into it, step out, rocket it, read, go round it. */
	private void duel(int vehicle, int ty, int... texts) throws Exception
	{
		walk(Game.UP, () -> y() <= ty + 88);
		g.waitFor("vehicle shot", () -> shot() != null);
		g.waitFor("shot stopped", () -> shot() == null);
		rocketTurret(vehicle);
		read(texts);
		walk(Game.RIGHT, () -> x() >= 176);
		walk(Game.UP, () -> y() <= ty - 60);
	}

	private void rocketTurret(int vehicle) throws Exception
	{
		walk(Game.RIGHT, () -> x() >= 136);
		g.press(Game.UP);
		g.press(Game.NUM5);
		walk(Game.RIGHT, () -> x() >= 152);
		g.waitFor("vehicle destroyed", () -> ((int[][]) g.o("vehicleTable"))[vehicle][2] == 0);
	}

	/** Fires rockets at the guard whenever it is in sight (auto-aim), until it is dead. */
	private void rocketGuard(int guard) throws Exception
	{
		for (int k = 0; k < 4 && g.actor(guard, "lifeState") > 0; k++)
		{
			g.waitFor("guard in sight", () -> g.actor(0, "targetIndex") == guard);
			g.press(Game.NUM5);
			g.frames(15);
		}
		assertTrue(g.actor(guard, "lifeState") <= 0);
	}

	private void debriefing() throws Exception
	{
		g.waitFor("debriefing", () -> g.i("nextState") == 1 && g.i("menuScreen") == 2);
		for (int k = 0; k < 10 && g.i("menuScreen") == 2; k++)
			g.press(Game.FIRE);
		g.waitFor("main menu", () -> g.i("menuScreen") == 0);
	}

	private int x()
	{
		return g.actor(0, "x") >> 8;
	}

	private int y()
	{
		return g.actor(0, "y") >> 8;
	}

	/** The live vehicle shot (projectile type 10), or null. */
	private int[] shot()
	{
		for (int[] p : (int[][]) g.o("projectiles"))
			if (p[2] > 0 && p[3] == 10)
				return p;
		return null;
	}
}
