package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import MILE.MILEENTRY;

/**
 * The full-screen canvas. One game thread runs GameWorld: attach, then a frame about every 80 ms
 * (input, update, paint into the off-screen buffer, present). All drawing goes to that buffer,
 * which is never cleared between frames.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/** Screen size, the map view (top, size, left) and the camera: the map pixel at the view's top-left. */
	public static int screenWidth, screenHeight, viewTop, clipWidth, clipHeight, originX, scrollX, scrollY;

	/** 1 for the frame after a press, and in play while the key is down; the game writes 0 to consume it. */
	public static final int[] keyStates = new int[24];

	public int stateChangeRequested = 0;
	public int quitRequested = 0;
	public int appClosing = 0;
	public int soundOn = 1;
	public int fireInterval = 12;
	public int blinkInterval = 3;
	public int objectiveDuration = 30;

	/** Milliseconds per frame. */
	static int frameTime = 80;
	static int loadCheckpoint;

	private static final int TOP_HUD = 48, BOTTOM_HUD = 32;
	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
	/** Transform codes 0..3 (none, mirror left-right, flip top-bottom, both) in MIDP's numbering. */
	private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

	private static Image buffer;
	private static Graphics g;
	private static int roomLeft, roomTop, roomRight, roomBottom;

	private final boolean[] down = new boolean[keyStates.length];
	private final boolean[] pressed = new boolean[keyStates.length];
	private volatile boolean running;
	private long nextFrame;
	private Player music;

	public GameCanvas()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		viewTop = TOP_HUD;
		clipWidth = screenWidth;
		clipHeight = screenHeight - TOP_HUD - BOTTOM_HUD;
		originX = 0;
		roomRight = clipWidth;
		roomBottom = clipHeight;
		buffer = Image.createImage(screenWidth, screenHeight);
		g = buffer.getGraphics();
	}

	public void init()
	{
		running = true;
		new Thread(this).start();
	}

	public void release()
	{
		running = false;
		stopSound();
		try
		{
			if (music != null)
				music.close();
		}
		catch (Throwable t)
		{
		}
		music = null;
	}

	public void run()
	{
		GameWorld world = new GameWorld();
		world.attach(this);
		while (running)
		{
			pollInput();
			if (stateChangeRequested != 0)
			{
				stateChangeRequested = 0;
				world.applyState();
			}
			GameWorld.update(this);
			GameWorld.paint(this);
			flushFrame();
			if (quitRequested != 0 || appClosing != 0)
			{
				running = false;
				MILEENTRY.shutdown();
			}
		}
	}

	protected void paint(Graphics screen)
	{
		screen.drawImage(buffer, 0, 0, ANCHOR);
	}

	// ---------------------------------------------------------------- input

	/** keyStates indices a key code sets: arrows 19-22, select 23 (and 18), soft keys 17 and 16, digits d + 3. */
	private static int[] keyIndices(int code)
	{
		switch (code)
		{
		case -1: return new int[] {19};
		case -2: return new int[] {20};
		case -3: return new int[] {21};
		case -4: return new int[] {22};
		case -5: return new int[] {23, 18};
		case -6: return new int[] {17};
		case -7: case -8: return new int[] {16};
		case KEY_STAR: return new int[] {13};
		case KEY_POUND: return new int[] {14};
		case KEY_NUM0: return new int[] {3, 15};
		case KEY_NUM2: return new int[] {5, 19};
		case KEY_NUM4: return new int[] {7, 21};
		case KEY_NUM5: return new int[] {8, 18};
		case KEY_NUM6: return new int[] {9, 22};
		case KEY_NUM8: return new int[] {11, 20};
		}
		if (code >= KEY_NUM1 && code <= KEY_NUM9)
			return new int[] {code - KEY_NUM0 + 3};
		return new int[0];
	}

	protected void keyPressed(int code)
	{
		int[] keys = keyIndices(code);
		synchronized (keyStates)
		{
			for (int i = 0; i < keys.length; i++)
			{
				pressed[keys[i]] = true;
				down[keys[i]] = true;
			}
		}
	}

	/** A repeat counts as a press: MicroEmulator reports every press of * and # after the first as one. */
	protected void keyRepeated(int code)
	{
		keyPressed(code);
	}

	protected void keyReleased(int code)
	{
		int[] keys = keyIndices(code);
		synchronized (keyStates)
		{
			for (int i = 0; i < keys.length; i++)
				down[keys[i]] = false;
		}
	}

	/**
	 * Waits for the next frame, then updates keyStates, which change only here: a key pressed since
	 * the last frame is set for at least this frame and, in play (state 2), stays set while it is
	 * held; 13, 14, 15 and 18 (one shot, rocket, charge or kit a press), and every key outside play,
	 * last one frame however long they are held.
	 */
	public void pollInput()
	{
		long now = System.currentTimeMillis();
		if (nextFrame > now)
		{
			try
			{
				Thread.sleep(nextFrame - now);
			}
			catch (InterruptedException e)
			{
			}
		}
		nextFrame = Math.max(now, nextFrame) + frameTime;
		synchronized (keyStates)
		{
			for (int i = 0; i < keyStates.length; i++)
			{
				if (pressed[i])
					keyStates[i] = 1;
				else if (!down[i] || (i >= 13 && i <= 15) || i == 18 || GameWorld.nextState != 2)
					keyStates[i] = 0;
				pressed[i] = false;
			}
		}
	}

	// ---------------------------------------------------------------- frame

	public void flushFrame()
	{
		repaint();
		serviceRepaints();
	}

	public void refreshScreen()
	{
		GameWorld.paint(this);
		flushFrame();
	}

	/** A loading checkpoint; the bar on screen is GameWorld.loadPercent. */
	public static void setLoadCheckpoint(int value)
	{
		loadCheckpoint = value;
	}

	public void clearCaches()
	{
		System.gc();
	}

	public void releaseAll()
	{
		System.gc();
	}

	// ---------------------------------------------------------------- drawing, screen space

	public static void fillRect(int x, int y, int w, int h, int argb)
	{
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h, int argb)
	{
		g.setColor(argb & 0xFFFFFF);
		g.drawRect(x, y, w, h);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int argb)
	{
		g.setColor(argb & 0xFFFFFF);
		g.drawLine(x1, y1, x2, y2);
	}

	/** Region (srcX, srcY, w, h) of b at screen (x, y). */
	public static void drawImage(Bitmap b, int x, int y, int w, int h, int srcX, int srcY, int transform)
	{
		g.drawRegion(b.image, srcX, srcY, w, h, TRANSFORMS[transform & 3], x, y, ANCHOR);
	}

	public static void drawImage(Bitmap b, int x, int y)
	{
		g.drawImage(b.image, x, y, ANCHOR);
	}

	/** Region (srcX, srcY, w, h) of b at map pixel (x, y), through the camera and clipped to the view. */
	public static void drawRegion(Bitmap b, int x, int y, int w, int h, int srcX, int srcY, int transform)
	{
		g.setClip(originX, viewTop, clipWidth, clipHeight);
		g.drawRegion(b.image, srcX, srcY, w, h, TRANSFORMS[transform & 3], x - scrollX + originX, y - scrollY + viewTop, ANCHOR);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Copies region (srcX, srcY, w, h) of src into the mutable image dst at (dstX, dstY). */
	public static void drawImage(Bitmap src, Bitmap dst, int srcX, int srcY, int w, int h, int dstX, int dstY)
	{
		dst.image.getGraphics().drawRegion(src.image, srcX, srcY, w, h, Sprite.TRANS_NONE, dstX, dstY, ANCHOR);
	}

	// ---------------------------------------------------------------- camera

	/** Centres the view on map pixel (x, y), kept inside the room. */
	public void scrollTo(int x, int y, int mode)
	{
		scrollX = x - clipWidth / 2;
		scrollY = y - clipHeight / 2;
		clampScroll();
	}

	/** The room rectangle in map pixels; the camera stays inside it. */
	public void setViewport(int left, int top, int right, int bottom)
	{
		roomLeft = left;
		roomTop = top;
		roomRight = right;
		roomBottom = bottom;
		clampScroll();
	}

	private static void clampScroll()
	{
		scrollX = Math.max(roomLeft, Math.min(scrollX, roomRight - clipWidth));
		scrollY = Math.max(roomTop, Math.min(scrollY, roomBottom - clipHeight));
	}

	// ---------------------------------------------------------------- resources

	/** The PNG at path + ".png"; a missing one is logged and gives a 1x1 placeholder. */
	public Bitmap loadImage(Bitmap old, String path)
	{
		try
		{
			return new Bitmap(Image.createImage(path + ".png"));
		}
		catch (Exception e)
		{
			System.out.println("Missing image " + path + ": " + e);
			return new Bitmap(Image.createImage(1, 1));
		}
	}

	public Bitmap releaseImage(Bitmap b)
	{
		if (b != null)
			b.image = null;
		return null;
	}

	public Bitmap createImage(Bitmap old, int w, int h)
	{
		return new Bitmap(Image.createImage(w, h));
	}

	/** Reads the resource's raw bytes into buf from offset 0; returns the count read, 0 if it is missing. */
	public int loadResource(String path, byte[] buf)
	{
		int n = 0;
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null)
			return 0;
		try
		{
			for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; n += r)
				;
			in.close();
		}
		catch (Exception e)
		{
			System.out.println("Read error " + path + ": " + e);
		}
		return n;
	}

	// ---------------------------------------------------------------- sound; a machine without audio throws

	/** Loads the title tune (path + ".mid") to loop; playMusic starts it. */
	public void loadMusic(String path)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path + ".mid");
			music = Manager.createPlayer(in, "audio/midi");
			music.setLoopCount(-1);
			music.prefetch();
		}
		catch (Throwable t)
		{
			System.out.println("No music: " + t);
			music = null;
		}
	}

	/** Effect id: 0 shot, 1 explosion, 2 burst, 3 rocket, 4 melee kill. */
	public void playSound(int id)
	{
		try
		{
			Manager.playTone(60 - id * 6, 60, 60);
		}
		catch (Throwable t)
		{
		}
	}

	public void playMusic()
	{
		try
		{
			if (music != null)
				music.start();
		}
		catch (Throwable t)
		{
		}
	}

	public void stopMusic()
	{
		try
		{
			if (music != null)
				music.stop();
		}
		catch (Throwable t)
		{
		}
	}

	public void stopSound()
	{
		stopMusic();
	}
}
