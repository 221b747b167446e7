/*
 * Runs a single grapple hook through static state. launch records its level position and direction
 * and rewinds its three animations. checkHits refreshes its screen position and strikes enemies,
 * and draw renders it until sprite 0 finishes one pass.
 */
package game;

public class Grapple {
	public static Animation[] sprites;
	public static int hookX;
	public static int hookY;
	public static boolean active;
	public static int relX;
	public static int relY;
	public static int mode;
	public static Rect hitbox;

	public Grapple() {
	}

	static {
		Grapple.sprites = new Animation[3];
		Grapple.hitbox = new Rect();
	}

	public static void launch(int x, int y, int value) {
		Grapple.active = true;
		mode = value;
		hookX = x;
		hookY = y;
		relX = hookX - ViewManager.cameraOffsetX;
		relY = hookY - ViewManager.cameraY;
		Grapple.sprites[0].setFrame(0);
		Grapple.sprites[1].setFrame(0);
		Grapple.sprites[2].setFrame(0);
	}

	/**
	 * The hitbox is 32 by 32 from 8 px above the hook, extending right in mode 1 and centred on
	 * hookX otherwise. Every overlapping enemy gets attack(2) on each tick of overlap.
	 */
	public static void checkHits() {
		if (!(Grapple.active)) {
			return;
		}
		relX = hookX - ViewManager.cameraOffsetX;
		relY = hookY - ViewManager.cameraY;
		if ((mode == 1)) {
			Grapple.hitbox.set(hookX, hookY - 8, 32, 32);
		} else {
			Grapple.hitbox.set(hookX - 16, hookY - 8, 32, 32);
		}
		for (int i = 0; i < ObjectManager.enemyCount; i++) {
			if ((Collision.intersects(ObjectManager.enemies[i].bounds, Grapple.hitbox))) {
				ObjectManager.enemies[i].attack(2);
			}
		}
	}

	public static void draw() {
		if (!(Grapple.active)) {
			return;
		}
		Grapple.sprites[0].draw(relX, relY);
		if ((mode == 1)) {
			Grapple.sprites[1].draw(relX + 16, relY - 8);
			Grapple.sprites[2].draw(relX + 16, relY + 8);
		} else {
			Grapple.sprites[1].draw(relX - 16, relY - 8);
			Grapple.sprites[2].draw(relX - 16, relY + 8);
		}
		// The hook lasts one pass through sprite 0; draw has already advanced the frame when this
		// is tested, so the pass ends when sprite 0 is back at the start of frame 0.
		if ((Grapple.sprites[0].frameIndex == 0) && (Grapple.sprites[0].frameTick == 0)) {
			Grapple.active = false;
		}
	}
}
