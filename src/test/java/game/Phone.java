package game;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the game once per test JVM on MicroEmulator's headless device, as a phone starts it from
 * its JAD, and plays it through the canvas's key handlers while the game's own thread runs.
 */
public class Phone {
	public static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	public static final int POUND = Canvas.KEY_POUND;

	interface Condition {
		boolean holds();
	}

	static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			// A path that exists: MicroEmulator 2.0.4 reads --propertiesjad as a file path.
			String jad = Phone.class.getResource("/test.jad").getPath();
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad, "game.PlatformGame" });
		}
		waitFor(() -> PlatformGame.gameState >= 1, 20000);
	}

	static void waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void press(int keyCode) {
		PlatformGame.canvas.keyPressed(keyCode);
	}

	static void release(int keyCode) {
		PlatformGame.canvas.keyReleased(keyCode);
	}

	/** Holds a key long enough for the game's loop to see it. */
	static void hold(int keyCode, long millis) {
		press(keyCode);
		sleep(millis);
		release(keyCode);
		sleep(80);
	}

	static void tap(int keyCode) {
		hold(keyCode, 150);
	}

	/** Back to the main menu the way the game goes there after a game: newGame. */
	static void toMainMenu() {
		start();
		if (PlatformGame.gameState == 3) {
			tap(POUND);
		}
		PlatformGame.newGame();
		sleep(100);
	}

	static void newGame() {
		toMainMenu();
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 3 && GameLevel.state == 16 && GameLevel.playerY == 218, 5000);
	}

	/** Pauses the running level, sets it up, and picks Continue in the pause menu. */
	static void whilePaused(Runnable setup) {
		tap(POUND);
		sleep(100);
		setup.run();
		MenuScreen.selectedItemIndex = 0;
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 3, 2000);
	}

	/** Puts the player at x, y and the view on it, as a level start does. */
	static void placePlayer(int x, int y) {
		GameLevel.playerX = x;
		GameLevel.playerY = y;
		GameLevel.jumpStep = 0;
		ViewManager.updateCamera();
		Camera.setPosition(ViewManager.cameraOffsetX, ViewManager.cameraY);
	}

	static Group group(int kind) {
		for (int i = 0; i < Camera.entries.size(); i++) {
			if (Camera.entries.elementAt(i) instanceof Group && ((Group) Camera.entries.elementAt(i)).kind == kind) {
				return (Group) Camera.entries.elementAt(i);
			}
		}
		return null;
	}

	static Enemy2 boss() {
		for (int i = 0; i < Camera.entries.size(); i++) {
			if (Camera.entries.elementAt(i) instanceof Enemy2) {
				return (Enemy2) Camera.entries.elementAt(i);
			}
		}
		return null;
	}
}
