package game;

/**
 * The registered objects whose box meets the view, sorted into the lists the level updates and
 * draws. They are picked again each time the view moves.
 */
public class ObjectManager {
	public static Rect view = new Rect();
	// blocks that can collide
	public static Enemy[] platforms = new Enemy[0];
	public static int platformCount;
	// blocks in states 2 and 6: scenery that never collides, drawn first
	public static Enemy[] scenery = new Enemy[0];
	public static int sceneryCount;
	public static GameObject[] enemies = new GameObject[0];
	public static int enemyCount;
	public static DecorSprites[] triggers = new DecorSprites[0];
	public static int triggerCount;

	public static void refresh() {
		int size = Camera.entries.size();
		if (platforms.length < size) {
			platforms = new Enemy[size];
			scenery = new Enemy[size];
			enemies = new GameObject[size];
			triggers = new DecorSprites[size];
		}
		platformCount = 0;
		sceneryCount = 0;
		enemyCount = 0;
		triggerCount = 0;
		for (int i = 0; i < size; i++) {
			if (Collision.intersects((Rect) Camera.boxes.elementAt(i), view)) {
				Object object = Camera.entries.elementAt(i);
				if (object instanceof Enemy) {
					Enemy block = (Enemy) object;
					if (block.state == 2 || block.state == 6) {
						scenery[sceneryCount++] = block;
					} else {
						platforms[platformCount++] = block;
					}
				} else if (object instanceof DecorSprites) {
					triggers[triggerCount++] = (DecorSprites) object;
				} else {
					enemies[enemyCount++] = (GameObject) object;
				}
			}
		}
	}

	public static void scrollLeft(int step) {
		Camera.setPosition(view.left - step, view.top);
	}

	public static void scrollRight(int step) {
		Camera.setPosition(view.left + step, view.top);
	}

	public static void scrollUp(int step) {
		Camera.setPosition(view.left, view.top - step);
	}

	public static void scrollDown(int step) {
		Camera.setPosition(view.left, view.top + step);
	}
}
