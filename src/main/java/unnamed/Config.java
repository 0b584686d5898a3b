package unnamed;

/**
 * Build settings, at their release values. Mission select is on (missionSelect and variant 1).
 */
public final class Config
{
	/** Names the /Text/ folder; the language screen sets it. */
	public static String language = "UK";
	public static int variant = 1;
	public static int mode = 0;
	public static int platform = 0;
	public static int missionSelect = 1;
	public static int difficulty = 0;
	public static int debugEnabled = 0;
	public static int invincible = 0;
	public static int showRoomNumber = 0;
}
