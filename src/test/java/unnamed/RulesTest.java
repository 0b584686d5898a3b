/*
 * Checks lower-level rules by calling the game's own methods and reading or writing its fields by
 * reflection: loading of the map, objects and flags, text parsing, message loading, save and load,
 * movement and path checks, key handling in menus and in play, and world-space drawing. Most tests
 * reach the main menu or a mission through idle() or loaded(), which then stop the game thread so
 * that direct calls and field writes do not race the running loop. The key and sound tests instead
 * leave the game running and drive it with presses. stop() runs after every test and needs g to be
 * set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: text parsing, save and load, the key latches, the world-space clip and transforms. */
public class RulesTest
{
	private Game g;

	@After
	public void stop() throws Exception
	{
		g.stop();
	}

	/** The main menu, with the game thread stopped so that the test owns the statics. */
	private void idle() throws Exception
	{
		g = Game.menu();
		g.stop();
	}

	/** Starts a mission, then stops the game thread. */
	private void loaded(int mission) throws Exception
	{
		g = Game.mission(mission);
		g.stop();
	}

	private int call(String method, Object... args) throws Exception
	{
		// The result is unboxed as an Integer, so only methods that return an int can go through
		// this helper.
		return (Integer) g.call(method, args);
	}

	@Test
	public void mapRoomsFloorsEnemiesAndFlagsLoad() throws Exception
	{
		loaded(1);
		assertEquals(16, g.i("mapWidth"));
		assertEquals(14, g.i("mapHeight"));
		// The level 2 map is 16 by 14 cells, and its rooms split at x 256; x 256 itself still maps
		// to room 0.
		assertEquals(0, call("findRoomIndex", 100, 100));
		assertEquals(1, call("findRoomIndex", 300, 100));
		assertEquals("edges belong to the first room", 0, call("findRoomIndex", 256, 100));
		// isPassable takes coordinates scaled by 256. With 32x16-px cells, (3*32+16, 10*16+8) is
		// the centre of column 3, row 10, which gives 0 for floor, while row 5 of the same column
		// gives 1.
		assertEquals("floor", 0, call("isPassable", (3 * 32 + 16) << 8, (10 * 16 + 8) << 8));
		assertEquals("wall face", 1, call("isPassable", (3 * 32 + 16) << 8, (5 * 16 + 8) << 8));
		assertEquals(4, g.i("actorCount"));
		assertEquals(176, g.actor(2, "x") >> 8);
		assertEquals(40, g.actor(2, "y") >> 8);
		assertEquals(400, g.actor(3, "x") >> 8);
		assertEquals(3, g.actor(3, "healthLeft"));
		assertEquals(1, g.actor(3, "room"));
		// flagTable keeps two ints per flag, with flag n at (n-1)*2: first a kind (3 for flag 3,
		// the door), then an offset into eventData. The byte 4 past that offset is the text index,
		// 1 for flag 12. 14 records give 28 entries.
		int[] index = (int[]) g.o("flagTable");
		byte[] flags = (byte[]) g.o("eventData");
		assertEquals("the count byte's 14 records, no more", 14 * 2, index.length);
		assertEquals("flag 3 is a door", 3, index[(3 - 1) * 2]);
		assertEquals("flag 12 shows text 1", 1, flags[index[(12 - 1) * 2 + 1] + 4]);
		assertEquals(3 * 32 + 16, g.actor(0, "x") >> 8);
	}

	@Test
	public void objectsBlocksAndPickupsLoad() throws Exception
	{
		loaded(0);
		byte[] objects = (byte[]) g.o("objectData");
		// Rounding the length down to a multiple of 9 allows spare bytes after the 185 nine-byte
		// records. Object n starts at (n-1)*9, with its kind at byte 0 and its type at byte 1, and
		// -1 there marks an empty object.
		assertEquals(185 * 9, objects.length - objects.length % 9);
		assertEquals("kind of object 180", 1, objects[179 * 9]);
		assertEquals("type of object 180", 12, objects[179 * 9 + 1]);
		assertEquals("object 1 is empty", -1, objects[1]);
		int[] pickups = (int[]) g.o("triggerTable");
		// triggerTable holds six ints for each of two pickups; the first sits at (48,104), and its
		// third field stays 0 while its crate is intact.
		assertEquals(2 * 6, pickups.length);
		assertEquals(48, pickups[0]);
		assertEquals(104, pickups[1]);
		assertEquals("hidden until its crate is shot", 0, pickups[2]);
		assertEquals(25, pickups[3]);
		byte[] blocks = (byte[]) g.o("blockData");
		// The stored byte is 182 wrapped to -74, so the expected value is cast the same way.
		assertEquals("the first block links object 182", (byte) 182, blocks[5]);
	}

	private String[] parse(String text, int count, int keepNewlines, int[] end) throws Exception
	{
		// parseTextBlock reads from readBuffer, so the text goes there as ISO-8859-1, one byte per
		// char. The method fills lines from offset 0, and its return value, the offset where it
		// stopped, is handed back through end[0].
		g.set("readBuffer", text.getBytes("ISO-8859-1"));
		String[] lines = new String[count];
		end[0] = (Integer) g.call("parseTextBlock", 0, lines, keepNewlines);
		return lines;
	}

	@Test
	public void textEntriesEndAtTerminatorsAndTheBufferEnd() throws Exception
	{
		idle();
		int[] end = new int[1];
		// With keepNewlines 0, the '#', CR and LFs before ONE give no entry, and both ']' and the
		// LF after TWO end an entry. The fourth entry is the empty one between ']]', and parsing
		// stops at 19, where FOUR begins, once four entries are filled.
		assertArrayEquals(new String[] {"ONE", "TWO", "THREE", ""}, parse("#\r\n\nONE]TWO\nTHREE]]FOUR", 4, 0, end));
		assertEquals(19, end[0]);
		// With keepNewlines 1, the LFs stay in the text and the CR is dropped; C runs to the
		// buffer end at 10, and the fourth entry is left empty.
		assertArrayEquals(new String[] {"\nA\nB", "\n", "C", ""}, parse("#\nA\r\nB]\n]C", 4, 1, end));
		assertEquals(10, end[0]);
	}

	@Test
	public void messagesLoseTheirTagAndCreditsGetTheVersion() throws Exception
	{
		idle();
		// All 35 entries of loadMessages(1, 1) must start with neither a newline nor, for the
		// first, a digit; loadMessages(0, 3) must end its first entry with the version and contact
		// lines.
		g.call("loadMessages", 1, 1);
		String[] m = (String[]) g.o("dialogStrings");
		assertEquals(35, m.length);
		for (String entry : m)
			assertTrue(entry, !entry.startsWith("\n"));
		assertTrue(m[0], m[0].length() > 0 && !Character.isDigit(m[0].charAt(0)));
		g.call("loadMessages", 0, 3);
		assertTrue(((String[]) g.o("dialogStrings"))[0].endsWith("\n- VERSION 1.0.0 -\n\nSUPPORT@STUDIO.EXAMPLE"));
	}

	@Test
	public void saveKeepsMissionAndSound() throws Exception
	{
		idle();
		g.set("missionIndex", 3);
		g.set("soundEnabled", 0);
		g.call("saveGame");
		g.set("missionIndex", 0);
		g.set("soundEnabled", 1);
		g.call("loadGame");
		assertEquals(3, g.i("missionIndex"));
		assertEquals(0, g.i("soundEnabled"));
		// a store that cannot be opened (a folder where its file goes): the save is lost, the game goes on
		java.io.File store = new java.io.File(System.getProperty("user.home"), ".microemulator/suite-null/ConflictGlobalStorm.rs");
		// store.delete() only succeeds if the first save created the file, and each of the three
		// steps must succeed for the test to mean anything.
		assertTrue(store.delete() && store.mkdir() && new java.io.File(store, "x").createNewFile());
		g.call("saveGame");
		assertEquals(null, g.o("recordStore"));
	}

	/** Level 2 with a slope cell beside the open row 5: a diagonal nudge that lands in it is undone. */
	@Test
	public void diagonalNudgesIntoAnOpenCellAreUndone() throws Exception
	{
		loaded(1);
		byte[][] tiles = (byte[][]) g.o("tileData");
		// tileData is indexed [row][column], so these writes set cells (3,6) and (3,4) beside row
		// 5.
		tiles[6][3] = 3;
		tiles[4][3] = 5;
		int[][] cases = {{6, 97}, {2, 79}};   // facing up from (3,6), facing down from (3,4)
		for (int[] c : cases)
		{
			// x 98 is column 3, and y 97 or 79 is row 6 or 4; after one moveEntity call, both
			// coordinates must be exactly as set.
			g.actor(0, "facing", c[0]);
			g.actor(0, "x", 98 << 8);
			g.actor(0, "y", c[1] << 8);
			g.call("moveEntity", 0);
			assertEquals("facing " + c[0], 98 << 8, g.actor(0, "x"));
			assertEquals("facing " + c[0], c[1] << 8, g.actor(0, "y"));
		}
	}

	/** Level 2: the ledge (height 2) over the open row 5 (height 1); the partner's waypoints are flags 13 and 14. */
	@Test
	public void pathsFromTheLedgeAndThePartnersWaypoint() throws Exception
	{
		loaded(1);
		// The start is (150,72) on the ledge at height 2, and the end is (48,88) in row 5 at
		// height 1; 1 means the path is clear.
		assertEquals("left, down from the ledge along row 5", 1, call("isPathClear", 150 << 8, 72 << 8, 2, 4, 48 << 8, 88 << 8, 1, 0));
		g.actor(0, "x", 200 << 8);
		g.actor(0, "y", 150 << 8);
		g.actor(1, "x", 80 << 8);     // on the ledge facing up: flag 13 in the yard is behind it, flag 14 ahead
		g.actor(1, "y", 72 << 8);
		g.actor(1, "facing", 6);
		// findPathTarget returns the chosen flag's flagTable offset: (14-1)*2 = 26 for flag 14.
		assertEquals("flag 14", (14 - 1) * 2, call("findPathTarget"));
	}

	@Test
	public void soundOffIsRestoredAtStart() throws Exception
	{
		g = Game.menu();
		// DOWN, FIRE, FIRE turns sound off; the later keys reach quit, which is detected when the
		// midlet's canvas field becomes null.
		g.press(Game.DOWN);
		g.press(Game.FIRE);
		g.press(Game.FIRE);
		assertEquals(0, g.i("soundEnabled"));
		g.press(Game.SOFT1);
		g.press(Game.DOWN, 2);
		g.press(Game.FIRE);
		g.press(Game.DOWN);
		g.down(Game.FIRE);
		g.up(Game.FIRE);
		g.waitFor("quit", () -> Game.get(g.midlet, "canvas") == null);
		// A fresh start must load soundEnabled 0 from the save and label the menu row SOUND OFF.
		g = Game.title(false);
		assertEquals(0, g.i("soundEnabled"));
		assertEquals("SOUND OFF", g.text(1, 0));
	}

	@Test
	public void keysLastAFrameOutsidePlay() throws Exception
	{
		g = Game.start();
		// keyStates is a static array on the canvas class. In menus a DOWN tap leaves slot 20 at
		// 0, and a DOWN held for four frames moves the selection only one row, from 1 to 2.
		int[] keys = (int[]) Game.get(g.canvas.getClass(), "keyStates");
		g.press(Game.DOWN);
		assertEquals(1, g.i("menuSelection"));
		assertEquals(0, keys[20]);
		g.hold(Game.DOWN, 4);
		assertEquals("held over several frames", 2, g.i("menuSelection"));
	}

	/**
	 * In play a held key stays set, but 13-15 last one frame. MicroEmulator reports '#' as pressed 35,
	 * released 51 (the '3' under it), then each later press as a repeat of 35.
	 */
	@Test
	public void keysInPlayStaySetWhileHeldAndARepeatIsAPress() throws Exception
	{
		g = Game.mission(0);
		int[] keys = (int[]) Game.get(g.canvas.getClass(), "keyStates");
		// After 2 frames of holding RIGHT and STAR, slot 22 is still 1 and slot 13 is back to 0.
		g.down(Game.RIGHT);
		g.down(Game.STAR);
		g.frames(2);
		assertEquals(1, keys[22]);
		assertEquals(0, keys[13]);
		g.up(Game.STAR);
		g.up(Game.RIGHT);
		g.down(Game.POUND);
		g.up('3');
		g.frames(2);
		assertEquals(7, g.i("nextState"));
		g.press(Game.FIRE);
		assertEquals(2, g.i("nextState"));
		// A repeat event alone must count as a fresh '#' press and open state 7 again.
		g.repeat(Game.POUND);
		g.frames(2);
		assertEquals("second press", 7, g.i("nextState"));
	}

	@Test
	public void worldBlitsGoThroughTheCameraAndTheViewClip() throws Exception
	{
		idle();
		Class<?> canvas = g.canvas.getClass();
		// The 2x1 strip has a red left pixel and a blue right pixel.
		Image strip = Image.createImage(2, 1);
		Graphics sg = strip.getGraphics();
		sg.setColor(0xFF0000);
		sg.fillRect(0, 0, 1, 1);
		sg.setColor(0x0000FF);
		sg.fillRect(1, 0, 1, 1);
		// Bitmap is loaded through the game's class loader, so its class matches the parameter
		// type looked up for drawRegion.
		Object bitmap = g.world.getClassLoader().loadClass("unnamed.Bitmap").getConstructor(Image.class).newInstance(strip);
		Game.set(canvas, "scrollX", 100);
		Game.set(canvas, "scrollY", 50);
		// The buffer is first filled opaque black, so pixels that no blit touches read 0.
		canvas.getMethod("fillRect", int.class, int.class, int.class, int.class, int.class).invoke(null, 0, 0, 240, 320, 0xFF000000);
		java.lang.reflect.Method blit = canvas.getMethod("drawRegion", bitmap.getClass(), int.class, int.class, int.class, int.class, int.class, int.class, int.class);
		// With the camera at (100,50), world (110,50) lands at screen (10,48), and (120,50) with
		// transform 1 lands at x 20 with its pixels swapped. World y 49 maps to screen row 47,
		// above the view, so that blit leaves row 47 black.
		blit.invoke(null, bitmap, 110, 50, 2, 1, 0, 0, 0);
		blit.invoke(null, bitmap, 120, 50, 2, 1, 0, 0, 1);
		blit.invoke(null, bitmap, 130, 49, 2, 1, 0, 0, 0);
		Image screen = (Image) Game.get(canvas, "buffer");
		int[] px = new int[40];
		screen.getRGB(px, 0, 40, 0, 47, 40, 1);
		assertEquals("above the view", 0x000000, px[30] & 0xFFFFFF);
		screen.getRGB(px, 0, 40, 0, 48, 40, 1);
		assertEquals(0xFF0000, px[10] & 0xFFFFFF);
		assertEquals(0x0000FF, px[11] & 0xFFFFFF);
		assertEquals("mirrored", 0x0000FF, px[20] & 0xFFFFFF);
		assertEquals("mirrored", 0xFF0000, px[21] & 0xFFFFFF);
	}
}
