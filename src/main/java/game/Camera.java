package game;

import java.util.Vector;

/**
 * The level's object register: every placed object with the box it may ever occupy. Type 0 are
 * the blocks (Enemy), 1 the enemies (Group, Enemy2), 2 the pickups and the exit (DecorSprites).
 */
public class Camera {
	public static int scrollX;
	public static int scrollY;
	public static int scrollLimitX;
	public static int scrollLimitY;
	public static Object layerData;
	public static Object layerImages;
	public static Object layerMap;
	public static Object layerTiles;
	public static Object layerBuffer;

	// every type-0 block of the level
	public static Enemy[] objects = new Enemy[0];
	public static int count;
	public static Vector entries = new Vector();
	public static Vector boxes = new Vector();

	public static void clear() {
		count = 0;
		entries.removeAllElements();
		boxes.removeAllElements();
	}

	public static void add(int x, int y, int width, int height, int type, Object object) {
		entries.addElement(object);
		boxes.addElement(new Rect(x, y, width, height));
		if (type == 0) {
			if (count == objects.length) {
				Enemy[] grown = new Enemy[count * 2 + 8];
				System.arraycopy(objects, 0, grown, 0, count);
				objects = grown;
			}
			objects[count++] = (Enemy) object;
		}
	}

	/**
	 * Puts the view's top-left corner at x, y in the level and picks the objects it meets.
	 */
	public static void setPosition(int x, int y) {
		ObjectManager.view.set(x, y, MenuScreen.canvasWidth, MenuScreen.canvasHeight);
		ObjectManager.refresh();
	}
}
