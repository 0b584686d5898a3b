/*
 * Drives mission 2 through key presses on a running Game and checks its fields: a door that opens
 * under a held action key, walk-through exits, the ladder between yard and ledge, a look point,
 * orders to the partner (actor 1), and a full play-through. Every test calls start() first, which
 * sets the shared field g. The helpers go, order, climbToLedge, waitUntil and settle all drive
 * that one instance, and stop() ends it after each test. Actor positions are held scaled by 256,
 * so x() and y() shift them down by 8 to whole pixels.
 */
package unnamed;

import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Mission 2 (Level_2): doors, exits, ladders and look points; orders to the partner; played through.
 * Room 0 (x 0-255): ledge y 0-79, wall y 80-95, yard y 96-223, ladder at x 48; room 1 (x 256-511).
 */
public class Mission2Test
{
	private Game g;

	@After
	public void stop() throws Exception
	{
		// g is still null when Game.mission threw before returning, and then there is no game to
		// stop.
		if (g != null)
			g.stop();
	}

	/** Options, mission select, MISSION 2, FIRE through the briefing. */
	private void start() throws Exception
	{
		g = Game.mission(1);
		// Index 1 is mission 2, since Game.mission takes the index counted from zero.
		assertEquals(1, g.i("missionIndex"));
	}

	private int x(int a) { return g.actor(a, "x") >> 8; }
	private int y(int a) { return g.actor(a, "y") >> 8; }

	/** Walks soldier 0 to pixel (tx, ty), x first, one 4-px step per tap. */
	private void go(int tx, int ty) throws Exception
	{
		// Each loop is capped at 100 taps, so a blocked route ends in the assertion below instead
		// of hanging; x is settled before y, so the L-shaped route must be open.
		for (int k = 0; k < 100 && Math.abs(x(0) - tx) >= 4; k++)
			g.press(x(0) < tx ? Game.RIGHT : Game.LEFT);
		for (int k = 0; k < 100 && Math.abs(y(0) - ty) >= 4; k++)
			g.press(y(0) < ty ? Game.DOWN : Game.UP);
		// The 4-px tolerance matches one step; from x 236 aiming at 240, the loop stops once the
		// gap is 0 to 3 px.
		assertTrue("at " + x(0) + "," + y(0) + " for " + tx + "," + ty + ", health " + g.actor(0, "healthLeft"), Math.abs(x(0) - tx) < 4 && Math.abs(y(0) - ty) < 4);
	}

	/** Key '0' opens the orders panel (state 8); picks a row. */
	private void order(int row) throws Exception
	{
		g.press(Game.NUM0);
		assertEquals(8, g.i("nextState"));
		// A row of 0 sends no DOWN and keeps the first row; the state goes back to 2, play, once
		// FIRE confirms.
		g.press(Game.DOWN, row);
		g.press(Game.FIRE);
		assertEquals(2, g.i("nextState"));
	}

	private void climbToLedge() throws Exception
	{
		// (48, 104) is the ladder foot in the yard, so arriving there must already set the
		// climbing flag.
		go(48, 104);
		assertEquals(1, g.actor(0, "climbing"));
		// Up to 40 UP taps, stopping at y 64, the ledge height that laddersClimbUpAndDown asserts.
		for (int k = 0; k < 40 && y(0) > 64; k++)
			g.press(Game.UP);
	}

	private void waitUntil(String what, java.util.function.BooleanSupplier c) throws Exception
	{
		// Runs at most 400 frames, then checks once more so that a condition that never held fails
		// with its description.
		for (int k = 0; k < 400 && !c.getAsBoolean(); k++)
			g.frames(1);
		assertTrue(what, c.getAsBoolean());
	}

	/** Waits for the room-change banner, during which the game ignores keys. */
	private void settle() throws Exception
	{
		waitUntil("banner", () -> g.i("roomFadeTimer") == 0);
	}

	@Test
	public void doorChargesThenLeadsToTheNextRoom() throws Exception
	{
		start();
		go(240, 136);
		g.press(Game.RIGHT);
		// (240,136) puts the soldier at the door on room 0's right side, and RIGHT turns it to
		// face the door.
		g.waitFor("action icon 52", () -> g.i("actionIcon") == 52);
		// The key is held, not tapped: after 5 frames the charge bar runs but the room is
		// unchanged, and only after 30 frames in all is the soldier in room 1, past x 256.
		g.down(Game.NUM5);
		g.frames(5);
		assertEquals("charge bar", 1, g.i("actionState"));
		assertEquals(0, g.i("currentRoom"));
		g.frames(25);
		g.up(Game.NUM5);
		assertEquals(1, g.i("currentRoom"));
		assertTrue(x(0) > 256);
	}

	@Test
	public void walkThroughExitNeedsOnlyTheFacing() throws Exception
	{
		start();
		go(236, 200);
		// No action key is needed: one RIGHT tap at (236,200) crosses into room 1.
		g.press(Game.RIGHT);
		assertEquals(1, g.i("currentRoom"));
		assertTrue(x(0) > 256);
		settle();
		// settle() must come before these keys. UP then LEFT takes the soldier back into room 0.
		g.press(Game.UP);
		g.press(Game.LEFT);
		assertEquals(0, g.i("currentRoom"));
		assertTrue(x(0) < 256);
	}

	@Test
	public void laddersClimbUpAndDown() throws Exception
	{
		start();
		climbToLedge();
		assertEquals(0, g.actor(0, "climbing"));
		assertEquals("on the ledge", 64, y(0));
		g.press(Game.DOWN);
		assertEquals(1, g.actor(0, "climbing"));
		// On the way down the soldier keeps climbing until y reaches 116, below the wall band y
		// 80-95.
		for (int k = 0; k < 40 && y(0) < 116; k++)
			g.press(Game.DOWN);
		assertEquals(0, g.actor(0, "climbing"));
		assertTrue("in the yard", y(0) >= 116);
	}

	@Test
	public void lookPointShowsTheOtherRoomUntilTurningAway() throws Exception
	{
		start();
		go(208, 168);
		g.press(Game.RIGHT);
		g.waitFor("action icon 54", () -> g.i("actionIcon") == 54);
		// The view switches to room 1 while the soldier stays put; RIGHT taps leave x unchanged,
		// and UP clears lookMode and shows room 0 again.
		g.press(Game.NUM5);
		assertEquals(1, g.i("lookMode"));
		assertEquals(1, g.i("currentRoom"));
		settle();
		int x = x(0);
		g.press(Game.RIGHT, 3);
		assertEquals("frozen", x, x(0));
		g.press(Game.UP);
		assertEquals(0, g.i("lookMode"));
		assertEquals(0, g.i("currentRoom"));
	}

	@Test
	public void followMeThenHoldPosition() throws Exception
	{
		start();
		order(0);
		assertEquals(41, g.i("partnerOrder"));
		go(220, 168);
		// x(1) past 170 shows that the partner has moved toward the soldier at x 220.
		waitUntil("partner follows", () -> x(1) > 170);
		order(4);
		assertEquals(40, g.i("partnerOrder"));
		// The partner's x, recorded after the hold order, must be unchanged after the soldier
		// walks to x 60 and 30 more frames pass.
		int x = x(1);
		go(60, 168);
		g.frames(30);
		assertEquals("partner holds", x, x(1));
	}

	@Test
	public void healMeBringsThePartnerUpTheLadder() throws Exception
	{
		start();
		climbToLedge();
		go(96, 40);
		// Facing right at (96,40) and pressing NUM5 draws the ledge guard's fire until health is
		// below 10; the soldier then steps back to x 60 before ordering the heal.
		g.press(Game.RIGHT);
		g.press(Game.NUM5);
		waitUntil("hit by the guard", () -> g.actor(0, "healthLeft") < 10);
		go(60, 40);
		order(1);
		assertEquals(42, g.i("partnerOrder"));
		waitUntil("healed", () -> g.actor(0, "healthLeft") == 10);
		assertTrue("partner on the ledge", y(1) < 80);
		assertEquals("medikit used", 0, ((int[]) Game.get(g.actor(1), "itemCount"))[7]);
	}

	@Test
	public void followMeUpTheLadderAndBackDownIntoTheYard() throws Exception
	{
		start();
		order(0);
		climbToLedge();
		waitUntil("partner on the ledge", () -> y(1) <= 80 && g.actor(1, "climbing") == 0);
		for (int k = 0; k < 40 && y(0) < 116; k++)
			g.press(Game.DOWN);
		go(100, 132);
		// The partner must be off the ladder, in the yard at y 104 or more, and within 24 px in a
		// straight line; checking again after 30 frames shows that it stays there.
		java.util.function.BooleanSupplier inYard = () -> g.actor(1, "climbing") == 0 && y(1) >= 104
				&& Math.hypot(x(1) - x(0), y(1) - y(0)) <= 24;
		waitUntil("partner in the yard by the soldier", inYard);
		g.frames(30);
		assertTrue("partner stays there", inYard.getAsBoolean());
	}

	@Test
	public void attackTargetWithTheCrosshair() throws Exception
	{
		start();
		order(2);
		assertEquals(500, g.i("attackPending"));
		g.press(Game.RIGHT, 16);
		// The attack order makes attackPending 500, and it reads 501 once the crosshair rests on
		// the guard; confirming then sets followedActor to the guard, actor 2.
		for (int k = 0; k < 40 && g.i("attackPending") != 501; k++)
			g.press(Game.UP);
		assertEquals("crosshair on the guard", 501, g.i("attackPending"));
		g.press(Game.NUM5);
		assertEquals(2, g.i("followedActor"));
		waitUntil("partner kills the ledge guard", () -> g.actor(2, "lifeState") <= 0);
	}

	@Test
	public void moveThereWithTheCrosshair() throws Exception
	{
		start();
		order(3);
		g.press(Game.RIGHT, 20);
		g.press(Game.DOWN, 5);
		// The target is read before NUM5 confirms, so the partner is checked against where the
		// crosshair stood, within 20 px on each axis.
		int tx = g.i("targetX") >> 8, ty = g.i("targetY") >> 8;
		g.press(Game.NUM5);
		assertEquals(44, g.i("partnerOrder"));
		waitUntil("partner at the point", () -> Math.abs(x(1) - tx) < 20 && Math.abs(y(1) - ty) < 20);
	}

	/** Closes the pop-up that shows text n. */
	private void popup(int n) throws Exception
	{
		// The pop-up must be open with dialogDelay at 0; after 12 more frames, FIRE must close it.
		waitUntil("pop-up " + n, () -> g.i("dialogOpen") == 1 && g.i("dialogDelay") == 0);
		assertEquals(n, g.i("dialogMessage"));
		g.frames(12);
		g.press(Game.FIRE);
		assertEquals(0, g.i("dialogOpen"));
	}

	@Test
	public void missionTwoPlayedThroughToTheDebriefing() throws Exception
	{
		start();
		// '#' opens item selection, and one DOWN with FIRE picks slot 2, which the test calls the
		// rifle.
		g.press(Game.POUND);
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		assertEquals("rifle", 2, g.actor(0, "selectedItem"));
		climbToLedge();
		go(112, 40);
		g.press(Game.RIGHT);
		g.shootUntilDead(2);
		go(48, 72);
		// From the ladder top at (48,72), 30 DOWN taps bring the soldier back into the yard.
		g.press(Game.DOWN, 30);
		go(240, 136);
		g.press(Game.RIGHT);
		// The same 30-frame hold as in doorChargesThenLeadsToTheNextRoom opens the door to room 1.
		g.hold(Game.NUM5, 30);
		assertEquals(1, g.i("currentRoom"));
		settle();
		go(304, 160);
		popup(1);
		go(316, 136);
		g.press(Game.RIGHT);
		g.shootUntilDead(3);
		popup(13);
		assertEquals(1, g.i("objective1Done"));
		go(432, 72);
		g.waitFor("action icon 55", () -> g.i("actionIcon") == 55);
		g.press(Game.NUM5);
		popup(23);
		assertEquals(1, g.i("objective2Done"));
		g.waitFor("debriefing", () -> g.i("nextState") == 1 && g.i("menuScreen") == 2);
		// Entry 24 of dialogStrings holds the debriefing text; up to four FIRE presses leave it
		// for the main menu, and missionIndex moves on to 2, which is mission 3.
		assertTrue(((String[]) g.o("dialogStrings"))[24].startsWith("MISSION 2"));
		for (int k = 0; k < 4 && g.i("menuScreen") == 2; k++)
			g.press(Game.FIRE);
		assertEquals(0, g.i("menuScreen"));
		assertEquals(2, g.i("missionIndex"));
	}
}
