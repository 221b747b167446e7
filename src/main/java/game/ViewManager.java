/*
 * Moves the camera and runs the world each tick. updateView scrolls when the player nears a screen
 * edge, passing the same amount to ObjectManager, then updates live entries of objects, the
 * grapple and every managed list. drawBackground paints a parallax strip and all objects back to
 * front, and updateCamera snaps the camera to the player.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ViewManager {
	public static int scrollMargin = 70;
	public static int cameraX;
	public static int cameraOffsetX;
	public static int cameraY;
	public static int levelWidth;
	public static int levelHeight;
	public static int viewHeight;
	public static int viewWidth;
	public static int screenWidth;
	public static int screenHeight;
	public static final int tileWidth = 100;
	public static final int groundOffset = 163;
	public static String label = "";
	public static int scrollX;
	public static int scrollSpeed = 3;
	public static int scrollStep = 5;
	public static Vector objects;
	public static Rect viewRect;
	public static byte maxCoins;
	public static byte maxKeys;
	public static byte maxHearts;
	public static byte maxStars;
	public static byte maxBombs;
	public static byte maxRings;
	public static byte maxShields;

	/**
	 * The view size passed in is kept apart from the canvas size in screenWidth and screenHeight;
	 * updateCamera uses the difference between the two heights.
	 */
	public static void initView(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		screenWidth = MenuScreen.canvasWidth;
		screenHeight = MenuScreen.canvasHeight;
		viewRect = new Rect(0, 0, screenWidth, screenHeight);
		maxShields = 0;
		maxRings = 0;
		maxBombs = 0;
		maxStars = 0;
		maxHearts = 0;
		maxKeys = 0;
		maxCoins = 0;
	}

	/**
	 * Horizontal scrolling follows only the direction of the current state set, or either way
	 * while riding a platform. scrollMargin is the distance from a screen edge that starts it.
	 */
	public static void updateView() {
		if ((GameLevel.state != 0) && (GameLevel.state != 255)) {
			// With scrollMargin 70 and screenX 60, 70 > 60 starts a left scroll of scrollSpeed px,
			// as long as scrollX > 0. The right test measures the gap between the player's right
			// side and the screen edge.
			boolean scrollLeft = (scrollMargin > GameLevel.screenX)
					&& (scrollX > 0);
			boolean scrollRight = (scrollMargin > screenWidth
					- GameLevel.screenX - GameLevel.playerWidth)
					&& (scrollX + viewWidth < levelWidth);
			if ((scrollLeft && (GameLevel.state < 16) || scrollLeft
					&& (GameLevel.grabbedPlatform != null))) {
				cameraOffsetX -= scrollSpeed;
				scrollX -= scrollSpeed;
				ObjectManager.scrollLeft(scrollSpeed);
			}
			if ((scrollRight && (GameLevel.state >= 16))
					|| (scrollRight && (GameLevel.grabbedPlatform != null))) {
				cameraOffsetX += scrollSpeed;
				scrollX += scrollSpeed;
				ObjectManager.scrollRight(scrollSpeed);
			}
			// Vertical scrolling keeps the player out of a 30 px band at the top and bottom,
			// moving cameraY and cameraX together by scrollStep.
			if ((30 > GameLevel.screenY) && (cameraY > 0)) {
				cameraY -= scrollStep;
				cameraX -= scrollStep;
				ObjectManager.scrollUp(scrollStep);
			}
			if ((30 > screenHeight - GameLevel.screenY
					- GameLevel.playerHeight)) {
				cameraY += scrollStep;
				cameraX += scrollStep;
				ObjectManager.scrollDown(scrollStep);
			}
		}
		for (int i = 0; i < objects.size(); i++) {
			if ((((Enemy) objects.elementAt(i)).state == 0)) {
				((Enemy) objects.elementAt(i)).update();
			}
			if ((((Enemy) objects.elementAt(i)).state == 255)) {
				// Removed entries step i back, so the element shifted into this slot is not
				// skipped.
				objects.removeElementAt(i--);
			}
		}
		// Clearing spawnArmed when no shot is active lets stage 1 fire again.
		if (!(Options.isActive())) {
			Options.spawnArmed = false;
		}
		Grapple.checkHits();
		for (int i = 0; i < ObjectManager.enemyCount; i++) {
			ObjectManager.enemies[i].update();
		}
		for (int i = 0; i < ObjectManager.sceneryCount; i++) {
			ObjectManager.scenery[i].update();
		}
		for (int i = 0; i < ObjectManager.platformCount; i++) {
			ObjectManager.platforms[i].update();
		}
	}

	public static void drawBackground() {
		PlatformGame.graphics.setColor(68158);
		PlatformGame.graphics.fillRect(0, 0, 255, 255);
		// The strip scrolls at a quarter of scrollX. With scrollX 440, -440 >> 2 is -110 and % 100
		// gives -10, so the three 100 px tiles sit at -10, 90 and 190.
		int offset = ((-scrollX >> 2) % tileWidth), screenY = (levelHeight - groundOffset - 50 - cameraY);
		PlatformGame.graphics.drawImage(MenuScreen.tileImage, offset, screenY, Graphics.LEFT | Graphics.TOP);
		PlatformGame.graphics.drawImage(MenuScreen.tileImage, tileWidth + offset,
				screenY, Graphics.LEFT | Graphics.TOP);
		PlatformGame.graphics.drawImage(MenuScreen.tileImage, tileWidth
				+ tileWidth + offset, screenY, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < ObjectManager.sceneryCount; i++) {
			ObjectManager.scenery[i].draw();
		}
		for (int i = 0; i < ObjectManager.platformCount; i++) {
			ObjectManager.platforms[i].draw();
		}
		for (int i = 0; i < ObjectManager.triggerCount; i++) {
			ObjectManager.triggers[i].draw();
		}
		for (int i = 0; i < ObjectManager.enemyCount; i++) {
			ObjectManager.enemies[i].draw();
		}
		for (int i = 0; i < objects.size(); i++) {
			if ((((Enemy) objects.elementAt(i)).state == 0)) {
				((Enemy) objects.elementAt(i)).draw();
			}
		}
		Options.draw();
		Grapple.draw();
		Renderer.flush();
	}

	/**
	 * Puts the player 3 px from the left edge, with the player's vertical middle on the bottom
	 * screen edge. cameraX is half of how far cameraY passes viewHeight minus screenHeight. Below
	 * that point, cameraX clamps to 0 and cameraY to half the height difference: viewHeight 300,
	 * screenHeight 200 and cameraY 80 give cameraX 0 and cameraY 50.
	 */
	public static void updateCamera() {
		cameraOffsetX = (GameLevel.playerX - 3);
		cameraY = (GameLevel.playerY + (GameLevel.playerHeight >> 1) - screenHeight);
		scrollX = cameraOffsetX;
		cameraX = (cameraY - (viewHeight - screenHeight)) >> 1;
		if ((cameraX < 0)) {
			cameraX = 0;
			cameraY = viewHeight - screenHeight >> 1;
		}
	}
}
