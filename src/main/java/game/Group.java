package game;

import java.util.Random;

/**
 * An enemy template read by LevelLoader (its animations and the size of the first), and each enemy
 * placed from it through copy(). state indexes frames, and 255 means beaten.
 */
public class Group extends GameObject {
	public static Random random = new Random();
	public Animation[] frames;
	public int frameWidth;
	public int frameHeight;
	public int hits = 1;
	public int startY;
	public int radius;

	/**
	 * Each placed enemy gets its own copies of the animations, so their frames run apart.
	 */
	public Group copy() {
		Group group = new Group();
		group.frames = new Animation[frames.length];
		for (int i = 0; i < frames.length; i++) {
			group.frames[i] = frames[i].copy();
		}
		group.frameWidth = frameWidth;
		group.frameHeight = frameHeight;
		return group;
	}

	public void update() {
		if (state == 255) {
			return;
		}
		if (kind == 3) {
			// Kind 3 flies up and down: in state 1 it rises 2 px a tick until it is radius px
			// above startY, in state 0 it sinks back to startY.
			if (state == 1) {
				y -= 2;
				if (y <= startY - radius) {
					state = 0;
				}
			} else {
				y += 2;
				if (y >= startY) {
					state = 1;
				}
			}
		} else if (waypoints.length > 1) {
			// Walks between the two waypoints: state 0 to the left, 1 to the right.
			if (state == 0) {
				if (--x <= waypoints[0]) {
					state = 1;
				}
			} else if (++x >= waypoints[1]) {
				state = 0;
			}
		}
		bounds.set(x, y, frameWidth, frameHeight);
		if (Collision.intersects(bounds, GameLevel.playerBox)) {
			GameLevel.handleEnemyHit(this);
		}
	}

	public void draw() {
		if (state != 255) {
			frames[state].draw(x - ViewManager.cameraOffsetX, y - ViewManager.cameraY);
		}
	}

	/**
	 * Every shot, stomp or hook hit takes one of its hits. With none left it is beaten, scores and
	 * counts into the level's bombs, rings or shields by kind.
	 */
	public void attack(int type) {
		if (state != 255 && --hits == 0) {
			state = 255;
			GameLevel.addScore(10);
			if (kind == 0) {
				GameLevel.bombs++;
			} else if (kind == 1) {
				GameLevel.rings++;
			} else if (kind == 2) {
				GameLevel.shields++;
			}
		}
	}
}
