package game;

public class Collision {

	/**
	 * Boxes whose edges only touch do not intersect, so a box standing on another is free until
	 * it is moved one pixel into it.
	 */
	public static boolean intersects(Rect a, Rect b) {
		return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
	}

	/**
	 * The overlap of two boxes, or null when they do not intersect.
	 */
	public static Rect intersection(Rect a, Rect b) {
		if (!intersects(a, b)) {
			return null;
		}
		Rect overlap = new Rect();
		overlap.left = Math.max(a.left, b.left);
		overlap.top = Math.max(a.top, b.top);
		overlap.right = Math.min(a.right, b.right);
		overlap.bottom = Math.min(a.bottom, b.bottom);
		return overlap;
	}

	/**
	 * Which sides of box the overlap lies on: 1 left, 2 right, 4 top, 8 bottom. An overlap taller
	 * than wide is a side hit, any other a top or bottom hit.
	 */
	public static int collisionSides(Rect box, Rect overlap) {
		int sides = 0;
		if (overlap.right - overlap.left < overlap.bottom - overlap.top) {
			if (overlap.left == box.left) {
				sides |= 1;
			}
			if (overlap.right == box.right) {
				sides |= 2;
			}
		} else {
			if (overlap.top == box.top) {
				sides |= 4;
			}
			if (overlap.bottom == box.bottom) {
				sides |= 8;
			}
		}
		return sides;
	}
}
