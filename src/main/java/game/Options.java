package game;

/**
 * The one projectile in flight: the player's shot (kind 0) or the boss's (kind 2).
 */
public class Options {
	public static Animation fireballSprite;
	public static Animation fireballSpriteAlt;
	public static boolean visible;
	// Set by spawn and cleared once no shot is active; while it is set, no other shot is fired.
	public static boolean spawnArmed;
	public static GameObject owner;
	public static int kind;
	public static int x;
	public static int y;
	public static int dx;
	public static int dy;
	public static Animation sprite;
	public static Rect bounds = new Rect();

	public static void spawn(int kind, int x, int y, int dx, int dy) {
		Options.kind = kind;
		Options.x = x;
		Options.y = y;
		Options.dx = dx;
		Options.dy = dy;
		if (kind == 0) {
			sprite = fireballSprite;
		} else {
			sprite = fireballSpriteAlt;
		}
		visible = true;
		spawnArmed = true;
	}

	public static boolean isActive() {
		return visible;
	}

	/**
	 * Moves the shot 4 px a tick for each step of dx and dy and ends it off screen. The player's
	 * shot hits the first enemy it meets, the boss's hits the player.
	 */
	public static void draw() {
		if (!visible) {
			return;
		}
		x += dx * 4;
		y += dy * 4;
		bounds.set(x, y, sprite.getFrameWidth(), sprite.getFrameHeight());
		if (!Collision.intersects(bounds, ObjectManager.view)) {
			visible = false;
			return;
		}
		if (kind == 0) {
			for (int i = 0; i < ObjectManager.enemyCount; i++) {
				if (ObjectManager.enemies[i].state != 255 && Collision.intersects(bounds, ObjectManager.enemies[i].bounds)) {
					ObjectManager.enemies[i].attack(1);
					visible = false;
					return;
				}
			}
		} else if (Collision.intersects(bounds, GameLevel.playerBox)) {
			GameLevel.handleEnemyHit(owner);
			visible = false;
			return;
		}
		sprite.draw(x - ViewManager.cameraOffsetX, y - ViewManager.cameraY);
	}
}
