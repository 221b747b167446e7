package game;

/**
 * A pickup (kinds 0 to 3) or the level's exit (kind 10). state 1 means collected: it is no longer
 * drawn or touched.
 */
public class DecorSprites extends GameObject {
	// Drawn over every kind-2 pickup, as the score screen draws it over the red key.
	public static Animation overlay;
	public Animation animation;

	public void draw() {
		if (state == 1) {
			return;
		}
		int screenX = x - ViewManager.cameraOffsetX;
		int screenY = y - ViewManager.cameraY;
		// The exit stays on frame 0 until touched, when handlePickup sets frame 1.
		animation.looping = kind != 10;
		animation.draw(screenX, screenY);
		if (kind == 2) {
			overlay.draw(screenX + 5, screenY - 5);
		}
	}
}
