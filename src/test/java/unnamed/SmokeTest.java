package unnamed;

import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest
{
	@Test
	public void menu() throws Exception
	{
		Game g = Game.start();
		g.frames(3); g.shot("/tmp/s_lang.png");
		g.press(Game.FIRE);
		g.waitFor("title", () -> g.i("nextState") == -5);
		g.frames(3); g.shot("/tmp/s_title.png");
		g.press(Game.FIRE);
		g.waitFor("menu", () -> g.i("nextState") == 1);
		g.frames(10); g.shot("/tmp/s_menu.png");
		g.press(Game.DOWN); g.press(Game.FIRE);
		g.frames(10); g.shot("/tmp/s_options.png");
		g.stop();
	}
}
