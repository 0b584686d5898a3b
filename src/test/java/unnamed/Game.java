package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test driver: starts MILE.MILEENTRY headless in MicroEmulator (240x320, file record store under
 * user.home) with the emulator's own MIDlet class loader, so every start has fresh statics, and
 * presses keys through the GameCanvas. Game state is read by reflection from that loader's classes.
 */
final class Game
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static final int STAR = '*', POUND = '#', NUM0 = '0', NUM5 = '5';

	final Object midlet, canvas;
	final Class<?> world;

	private Game(Object midlet) throws Exception
	{
		this.midlet = midlet;
		canvas = midlet.getClass().getField("canvas").get(midlet);
		world = midlet.getClass().getClassLoader().loadClass("unnamed.GameWorld");
		set(canvas.getClass(), "frameTime", 2);
	}

	/** Starts the MIDlet with no saved game and waits for the language screen. */
	static Game start() throws Exception
	{
		return start(true);
	}

	/** Starts the MIDlet, with or without the saves of earlier starts, and waits for the language screen. */
	static Game start(boolean fresh) throws Exception
	{
		if (fresh)
			delete(new java.io.File(System.getProperty("user.home"), ".microemulator"));
		Object old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "MILE.MILEENTRY"});
		long end = System.currentTimeMillis() + 20000;
		Object m;
		while ((m = MIDletBridge.getCurrentMIDlet()) == old || m == null || m.getClass().getField("canvas").get(m) == null)
		{
			if (System.currentTimeMillis() > end)
				fail("the MIDlet did not start");
			Thread.sleep(10);
		}
		Game game = new Game(m);
		game.waitFor("language screen", () -> game.i("nextState") == -4);
		return game;
	}

	private static void delete(java.io.File file)
	{
		java.io.File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	/** Starts, takes the first language (UK) and waits for the title screen. */
	static Game title() throws Exception
	{
		return title(true);
	}

	static Game title(boolean fresh) throws Exception
	{
		Game game = start(fresh);
		game.press(FIRE);
		game.waitFor("title screen", () -> game.i("nextState") == -5);
		return game;
	}

	/** Starts and goes through the title screen into the main menu. */
	static Game menu() throws Exception
	{
		return menu(true);
	}

	static Game menu(boolean fresh) throws Exception
	{
		Game game = title(fresh);
		game.press(FIRE);
		game.waitFor("main menu", () -> game.i("nextState") == 1 && game.i("menuScreen") == 0);
		game.frames(2);
		return game;
	}

	/** Main menu, Options, Mission select, the mission's row, then FIRE through its briefing into play. */
	static Game mission(int index) throws Exception
	{
		Game game = menu();
		game.pick(2, 3);
		game.pick(3, 9);
		game.pick(index, 1);
		for (int k = 0; k < 30 && game.i("nextState") != 2; k++)
			game.press(FIRE);
		game.waitFor("mission " + (index + 1), () -> game.i("nextState") == 2);
		game.frames(2);
		return game;
	}

	/** Moves the menu highlight to a row, chooses it and waits for the screen it opens. */
	void pick(int row, int screen) throws Exception
	{
		press(row < i("selectedRow") ? UP : DOWN, Math.abs(row - i("selectedRow")));
		press(FIRE);
		waitFor("screen " + screen, () -> i("menuScreen") == screen);
	}

	/** Fires the current weapon (key 5) until the actor is down, eight shots at most. */
	void shootUntilDead(int actor) throws Exception
	{
		for (int k = 0; k < 8 && actor(actor, "lifeState") > 0; k++)
		{
			press(NUM5);
			frames(10);
		}
		org.junit.Assert.assertTrue(actor(actor, "lifeState") <= 0);
	}

	/** Ends the game thread of this start. */
	void stop() throws Exception
	{
		Field running = canvas.getClass().getDeclaredField("running");
		running.setAccessible(true);
		running.set(canvas, false);
		Thread.sleep(20);
	}

	// ---------------------------------------------------------------- keys

	void down(int code) throws Exception
	{
		call(canvas, "keyPressed", code);
	}

	void up(int code) throws Exception
	{
		call(canvas, "keyReleased", code);
	}

	void repeat(int code) throws Exception
	{
		call(canvas, "keyRepeated", code);
	}

	/** A tap that the game sees for exactly one frame, then two frames for it to act. */
	void press(int code) throws Exception
	{
		// The canvas updates keyStates under this lock, so no frame falls between down and up.
		synchronized (get(canvas.getClass(), "keyStates"))
		{
			down(code);
			up(code);
		}
		frames(2);
	}

	void press(int code, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			press(code);
	}

	/** Holds a key for a number of frames. */
	void hold(int code, int count) throws Exception
	{
		down(code);
		frames(count);
		up(code);
		frames(2);
	}

	/** Waits for a number of game frames (each frame moves the canvas's nextFrame on). */
	void frames(int count) throws Exception
	{
		Field nextFrame = canvas.getClass().getDeclaredField("nextFrame");
		nextFrame.setAccessible(true);
		for (int n = 0; n <= count; n++)
		{
			long at = nextFrame.getLong(canvas);
			long end = System.currentTimeMillis() + 10000;
			while (nextFrame.getLong(canvas) == at && System.currentTimeMillis() < end)
				Thread.sleep(1);
		}
	}

	void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		waitFor(what, 20000, condition);
	}

	void waitFor(String what, long millis, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " (state " + i("nextState") + ", screen " + i("menuScreen") + ")");
			Thread.sleep(2);
		}
	}

	/** Writes what the screen shows to a PNG file (for looking at a failure). */
	void shot(String file) throws Exception
	{
		Object image = get(canvas.getClass(), "buffer");
		int w = (Integer) call(image, "getWidth"), h = (Integer) call(image, "getHeight");
		int[] rgb = new int[w * h];
		image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
				.invoke(image, rgb, 0, w, 0, 0, w, h);
		java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		out.setRGB(0, 0, w, h, rgb, 0, w);
		javax.imageio.ImageIO.write(out, "png", new java.io.File(file));
	}

	// ---------------------------------------------------------------- state

	/** A static int, byte or boolean field of GameWorld. */
	int i(String name)
	{
		return num(get(world, name));
	}

	Object o(String name)
	{
		return get(world, name);
	}

	void set(String name, Object value)
	{
		set(world, name, value);
	}

	int canvasInt(String name)
	{
		return num(get(canvas, name));
	}

	Object actor(int index)
	{
		return Array.get(o("actors"), index);
	}

	int actor(int index, String member)
	{
		return num(get(actor(index), member));
	}

	void actor(int index, String member, Object value)
	{
		set(actor(index), member, value);
	}

	String text(int section, int entry)
	{
		return ((String[][]) o("menuTexts"))[section][entry];
	}

	Object call(String method, Object... args) throws Exception
	{
		return call(null, method, args);
	}

	private Object call(Object target, String method, Object... args) throws Exception
	{
		Class<?> c = target == null ? world : target.getClass();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				// through a method handle: after 15 calls Method.invoke generates an accessor class
				// that the MIDlet class loader cannot define (IllegalAccessError on JDK 17)
				java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
				if (target != null)
					h = h.bindTo(target);
				try
				{
					return h.invokeWithArguments(args);
				}
				catch (Exception | Error e)
				{
					throw e;
				}
				catch (Throwable t)
				{
					throw new RuntimeException(t);
				}
			}
		throw new NoSuchMethodException(method);
	}

	static int num(Object v)
	{
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	static Object get(Object target, String name)
	{
		try
		{
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target instanceof Class ? null : target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value)
	{
		try
		{
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (t == byte.class)
				value = (byte) num(value);
			f.set(target instanceof Class ? null : target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
