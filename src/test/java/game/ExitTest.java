package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Exit ends the MIDlet, so it runs in a test JVM of its own (the build forks one a class).
 */
public class ExitTest {

	@Test
	public void exitQuitsTheMidlet() {
		toMainMenu();
		tap(UP);
		assertEquals(4, MenuScreen.selectedItemIndex);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameThread == null, 2000);
	}
}
