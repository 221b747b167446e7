/*
 * Base for level objects: shared position, size, state, health, bounds, waypoints and animations,
 * with empty update, draw and attack hooks.
 */
package game;

public abstract class GameObject {
	public int x;
	public int y;
	public int width;
	public int height;
	public int kind;
	public int state;
	public int health = 100;
	public int index;
	public Rect bounds = new Rect();
	public int[] waypoints;
	public Animation[] animations;
	
	public void update() {
	}
	
	public void draw() {
	}
	
	public void attack(int type) {
	}
}
