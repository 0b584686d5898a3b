package unnamed;

/**
 * Debug switches, all off in a release build.
 */
public final class Debug
{
	public static int level = 0;
	public static int active = 0;
	public static int mode = 0;
}
