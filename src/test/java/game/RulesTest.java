/*
 * Checks the rules underneath play one tick at a time: the game thread is parked in gameState 10,
 * each test builds a small world of blocks through Camera.add, puts the player in it and calls
 * ViewManager.updateView and GameLevel.updatePlayer itself through step. Blocks join
 * ObjectManager's lists only when Camera.setPosition runs refresh, so tests call it once their
 * blocks are placed. holdTheLoop resets keys, counters, stage and shot before each test, and
 * releaseTheLoop returns the game to its thread through newGame.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, stepped by hand: the game's own thread is kept in a state that
 * neither updates nor draws a level, and each test runs the loop's calls itself.
 */
public class RulesTest {

	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Before
	public void holdTheLoop() {
		toMainMenu();
		// gameState 10 keeps the game thread off the level; the pause gives it time to leave the
		// tick it may be in before the fields below change.
		PlatformGame.gameState = 10;
		sleep(100);
		// A key left down by an earlier test would move the player on every step.
		PlatformGame.keyUp = PlatformGame.keyDown = PlatformGame.keyLeft = PlatformGame.keyRight = PlatformGame.keyFire = false;
		world(400, 320);
		GameLevel.setStage(0);
		GameLevel.score = 0;
		// 200 is the threshold that grows the next stage in these tests: 195 + 10 = 205 crosses it
		// and leaves 5.
		GameLevel.stageScore = 200;
		GameLevel.flashTimer = 0;
		GameLevel.grabbedPlatform = null;
		GameLevel.coins = GameLevel.keys = GameLevel.hearts = GameLevel.stars = 0;
		GameLevel.bombs = GameLevel.rings = GameLevel.shields = 0;
		Options.visible = false;
	}

	@After
	public void releaseTheLoop() {
		PlatformGame.difficulty = 0;
		PlatformGame.newGame();
	}

	static void world(int width, int height) {
		ViewManager.levelWidth = width;
		ViewManager.levelHeight = height;
		ViewManager.initView(MenuScreen.canvasWidth, MenuScreen.canvasHeight);
		ViewManager.cameraOffsetX = ViewManager.cameraY = ViewManager.scrollX = 0;
		// Camera.clear empties the register; ObjectManager's lists keep their old counts until the
		// next setPosition.
		ViewManager.objects = new Vector();
		Camera.clear();
	}

	static Enemy block(int state, int x, int y, int width, int height) {
		Enemy block = new Enemy();
		block.state = state;
		block.x = x;
		block.y = block.minY = y;
		block.width = width;
		block.height = height;
		block.bounds = new Rect(x, y, width, height);
		// Added as type 0, the block also lands in Camera.objects.
		Camera.add(x, y, width, height, 0, block);
		return block;
	}

	static void player(int x, int y) {
		GameLevel.playerX = x;
		GameLevel.playerY = y;
		GameLevel.jumpStep = 0;
		GameLevel.state = 16;
		// playerBox is set as well, so checks made before any step, such as the boss shot's, meet
		// the player where it stands.
		GameLevel.playerBox.set(x, y, GameLevel.playerWidth, GameLevel.playerHeight);
	}

	static void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			// One tick: the view follows first, then the player moves and collides.
			ViewManager.updateView();
			GameLevel.updatePlayer();
		}
	}

	static void jump() {
		// UP is down for a single tick, enough to start a jump.
		PlatformGame.keyUp = true;
		step(1);
		PlatformGame.keyUp = false;
	}

	static Animation sprite(int width, int height) {
		// A blank image of the given size, so frame widths and heights are known.
		return new Animation(new Image[] { Image.createImage(width, height) });
	}

	static Group walker(int kind, int x, int y) {
		Group template = new Group();
		template.frames = new Animation[] { sprite(16, 16), sprite(16, 16) };
		template.frameWidth = template.frameHeight = 16;
		Group group = template.copy();
		group.kind = kind;
		group.x = x;
		group.y = y;
		// Two frames because states 0 and 1 index them; an empty waypoints array makes update skip
		// walking.
		group.waypoints = new int[0];
		return group;
	}

	@Test
	public void wallsStopCeilingsBumpAndLedgesHoldFromAboveOnly() {
		// Floor of state 5 at y 200, a 16 px wall at x 100, a ceiling whose bottom is 156 and a
		// thin state-1 ledge whose top is 170.
		block(5, 0, 200, 400, 32);
		block(5, 100, 184, 16, 16);
		block(5, 20, 140, 40, 16);
		block(1, 150, 170, 100, 6);
		Camera.setPosition(0, 0);
		player(70, 178);
		PlatformGame.keyRight = true;
		step(10);
		PlatformGame.keyRight = false;
		// Walking right, the player stops at x 81 against the wall's left edge at 100, however
		// long the key stays down.
		assertEquals(81, GameLevel.playerX);
		player(30, 178);
		jump();
		int top = GameLevel.playerY;
		for (int i = 0; i < 30; i++) {
			step(1);
			top = Math.min(top, GameLevel.playerY);
		}
		// The jump under the ceiling tops out at 156, its bottom edge, and the player lands back
		// on the floor at 178.
		assertEquals(156, top);
		assertEquals(178, GameLevel.playerY);
		player(180, 178);
		jump();
		step(30);
		// Jumping from under the ledge passes through it and lands on top, feet at 170 with y 148:
		// a state-1 ledge holds only from above.
		assertEquals(148, GameLevel.playerY);
		assertEquals(16, GameLevel.state);
	}

	@Test
	public void theLiftSinksUnderThePlayerAndThePlatformCarriesIt() {
		Enemy lift = block(3, 100, 200, 40, 12);
		Enemy platform = block(4, 200, 200, 16, 12);
		platform.range = new int[] { 200, 260 };
		Camera.setPosition(0, 0);
		player(110, 178);
		step(20);
		// Standing on the state-3 lift, the player sinks with it and keeps its feet on the lift's
		// top.
		assertTrue(lift.y > 200);
		assertEquals(lift.y, GameLevel.playerY + GameLevel.playerHeight);
		player(200, 178);
		step(5);
		// The state-4 platform moves within its range 200 to 260; once grabbed it carries the
		// player at the same x offset and y 178.
		assertSame(platform, GameLevel.grabbedPlatform);
		int offset = GameLevel.playerX - platform.x;
		int x = platform.x;
		step(30);
		assertTrue(platform.x != x);
		assertEquals(offset, GameLevel.playerX - platform.x);
		assertEquals(178, GameLevel.playerY);
	}

	@Test
	public void theViewScrollsWithThePlayerAndObjectsComeAndGo() {
		world(1000, 320);
		block(5, 0, 200, 1000, 32);
		Enemy near = block(2, 20, 100, 16, 16);
		Enemy far = block(2, 700, 100, 16, 16);
		Camera.setPosition(0, 0);
		player(60, 178);
		// near is in view at the start and goes to scenery; after 200 ticks right the view is past
		// 400, near at x 20 to 36 has left, and far at 700 is the only scenery.
		assertSame(near, ObjectManager.scenery[0]);
		PlatformGame.keyRight = true;
		step(200);
		PlatformGame.keyRight = false;
		assertTrue(ViewManager.cameraOffsetX > 400);
		assertEquals(1, ObjectManager.sceneryCount);
		assertSame(far, ObjectManager.scenery[0]);
	}

	@Test
	public void stagesGrowAtTheirThresholdsAndKeepTheFeet() {
		player(50, 178);
		GameLevel.addScore(195);
		assertEquals(9, GameLevel.progress);
		// 10 more crosses 200: stage 1, score 5, state 19, and the feet stay on y 200 as the
		// player grows.
		GameLevel.addScore(10);
		assertEquals(5, GameLevel.score);
		assertEquals(200, GameLevel.playerY + GameLevel.playerHeight);
		assertEquals(19, GameLevel.state);
		// 400 more brings stage 2 with width 35 and the same feet; respawn takes one stage back,
		// and on hard difficulty startLevel sets the threshold to 400.
		GameLevel.addScore(400);
		assertEquals(35, GameLevel.playerWidth);
		assertEquals(200, GameLevel.playerY + GameLevel.playerHeight);
		GameLevel.respawn();
		assertEquals(1, GameLevel.stage);
		PlatformGame.difficulty = 1;
		GameLevel.startLevel();
		assertEquals(400, GameLevel.stageScore);
	}

	@Test
	public void pickupsCountScoreOnceAndTheExitWaits() {
		int[] points = { 5, 10, 15, 25 };
		int score = 0;
		for (int kind = 0; kind < 4; kind++) {
			DecorSprites pickup = new DecorSprites();
			pickup.kind = kind;
			// Each pickup is handled twice but scores once, as the first marks it collected: 5,
			// 10, 15 and 25 add up to 5, 15, 30 and 55.
			GameLevel.handlePickup(pickup);
			GameLevel.handlePickup(pickup);
			score += points[kind];
			assertEquals(score, GameLevel.score);
		}
		assertEquals(1, GameLevel.coins);
		assertEquals(1, GameLevel.keys);
		assertEquals(1, GameLevel.hearts);
		assertEquals(1, GameLevel.stars);
		DecorSprites exit = new DecorSprites();
		exit.kind = 10;
		exit.animation = new Animation(new Image[] { Image.createImage(24, 32), Image.createImage(24, 32) });
		// Three draws leave the exit on frame 0, since draw turns looping off for kind 10.
		exit.draw();
		exit.draw();
		exit.draw();
		assertEquals(0, exit.animation.frameIndex);
		// Sixteen touches set frame 1 but leave gameState at 10; the seventeenth moves it to 6.
		for (int i = 0; i < 16; i++) {
			GameLevel.handlePickup(exit);
		}
		exit.draw();
		exit.draw();
		exit.draw();
		assertEquals(1, exit.animation.frameIndex);
		assertEquals(10, PlatformGame.gameState);
		GameLevel.handlePickup(exit);
		assertEquals(6, PlatformGame.gameState);
		// Back to 10 so the game thread stays parked.
		PlatformGame.gameState = 10;
	}

	@Test
	public void groupEnemiesWalkFlyAndTakeTheirHits() {
		// The player box is moved far off so the enemies never touch it.
		GameLevel.playerBox.set(-100, -100, 19, 22);
		Group walker = walker(2, 100, 100);
		walker.waypoints = new int[] { 90, 110 };
		walker.hits = 2;
		// Walking left 1 px a tick, ten updates take the walker from 100 to 90, where it turns to
		// state 1 and then steps to 91.
		for (int i = 0; i < 10; i++) {
			walker.update();
		}
		assertEquals(90, walker.x);
		assertEquals(1, walker.state);
		walker.update();
		assertEquals(91, walker.x);
		Group flier = walker(3, 200, 100);
		flier.state = 1;
		flier.startY = 100;
		flier.radius = 10;
		// The flier rises 2 px a tick: five updates reach 90, startY minus radius, which turns it
		// to state 0.
		for (int i = 0; i < 5; i++) {
			flier.update();
		}
		assertEquals(90, flier.y);
		assertEquals(0, flier.state);
		// With hits 2 the first attack only takes one; the second beats it, and kind 2 counts a
		// shield and scores 10.
		walker.attack(1);
		assertEquals(0, GameLevel.shields);
		walker.attack(2);
		assertEquals(255, walker.state);
		assertEquals(1, GameLevel.shields);
		assertEquals(10, GameLevel.score);
	}

	@Test
	public void theBossTakesHitsWithCooldownsAndItsShotHitsThePlayer() {
		Enemy2 boss = new Enemy2();
		boss.animations = new Animation[13];
		for (int i = 0; i < 13; i++) {
			boss.animations[i] = new Animation(4);
		}
		boss.waypoints = new int[] { 0, 300 };
		boss.x = 200;
		boss.y = 160;
		boss.width = boss.height = 40;
		// With hitCooldown 0 the first hit lands: type 1 takes 50 and sets hitCooldown to 40,
		// during which another hit does nothing; type 2 takes 100 and sets state 7.
		Enemy2.hitCooldown = 0;
		boss.attack(1);
		assertEquals(450, boss.health);
		assertEquals(40, Enemy2.hitCooldown);
		assertEquals(9, Enemy2.healthBarHeight);
		boss.attack(1);
		assertEquals(450, boss.health);
		Enemy2.hitCooldown = 0;
		boss.attack(2);
		assertEquals(350, boss.health);
		assertEquals(7, boss.state);
		boss.attack(2);
		assertEquals(350, boss.health);
		Options.fireballSpriteAlt = sprite(8, 8);
		Camera.setPosition(0, 0);
		GameLevel.setStage(1);
		player(100, 167);
		// The boss's shot moves 8 px a tick to the left, dx -2 times 4, and meets the stage-1
		// player at 100, 167 within ten draws; handleEnemyHit drops it to stage 0.
		Options.spawn(2, 170, 180, -2, 0);
		Options.owner = boss;
		for (int i = 0; i < 10 && Options.visible; i++) {
			Options.draw();
		}
		assertFalse(Options.visible);
		assertEquals(0, GameLevel.stage);
	}

	@Test
	public void thePlayersShotHitsTheFirstEnemyOrEndsOffScreen() {
		// near is first in the enemy list; the 8 x 4 shot from x 40, moving 4 px a tick, first
		// meets it at x 96, whose box 96 to 104 overlaps near (100 to 116) but only touches behind
		// at 104, and ends there.
		Options.fireballSprite = sprite(8, 4);
		Group near = walker(0, 100, 100);
		Group behind = walker(1, 104, 100);
		near.bounds.set(100, 100, 16, 16);
		behind.bounds.set(104, 100, 16, 16);
		Camera.add(100, 100, 16, 16, 1, near);
		Camera.add(104, 100, 16, 16, 1, behind);
		Camera.setPosition(0, 0);
		Options.spawn(0, 40, 104, 1, 0);
		for (int i = 0; i < 30 && Options.visible; i++) {
			Options.draw();
		}
		assertEquals(255, near.state);
		assertEquals(0, behind.state);
		// A shot that meets nothing runs right until it leaves the view and ends.
		Options.spawn(0, 150, 20, 1, 0);
		for (int i = 0; i < 10; i++) {
			Options.draw();
		}
		assertFalse(Options.visible);
	}

	@Test
	public void hardModeGivesGroupsThreeHitsAndTheBossDoubleHealth() {
		// On hard difficulty, loading level 2 gives kind-0 enemies three hits and the boss 1000
		// health and maximum.
		PlatformGame.difficulty = 1;
		new LevelLoader(2);
		assertEquals(3, group(0).hits);
		assertEquals(1000, boss().health);
		assertEquals(1000, Enemy2.maxHealth);
	}

	@Test
	public void loadingOutlastingTheSplashShowsTheFirstScreenAndItsBar() {
		Image screen = Image.createImage(MenuScreen.canvasWidth, MenuScreen.canvasHeight);
		// introTimer two seconds back and tick 75 make the load outlast the splash, so one paint
		// in gameState 0 shows the first screen and its bar, checked by one pixel near the
		// top-left and one near the bottom-right.
		MenuScreen.introTimer = System.currentTimeMillis() - 2000;
		MenuScreen.drawFrame = true;
		PlatformGame.tick = 75;
		PlatformGame.gameState = 0;
		PlatformGame.canvas.paint(screen.getGraphics());
		PlatformGame.gameState = 10;
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0x14465a, pixel[0] & 0xffffff);
		screen.getRGB(pixel, 0, 1, MenuScreen.canvasWidth - 6, MenuScreen.canvasHeight - 6, 1, 1);
		assertEquals(0xdffffa, pixel[0] & 0xffffff);
	}

	@Test
	public void helpWrapsAtSpacesWithinTheScreen() {
		MenuScreen.showHelp();
		// gameState goes back to 10 at once; every line must fit helpCharsPerLine and the lines
		// together must give the text's words in order, spaces and line breaks aside.
		PlatformGame.gameState = 10;
		StringBuffer words = new StringBuffer();
		for (int i = 0; i < MenuScreen.helpLineCount; i++) {
			if (MenuScreen.helpLines[i] != null) {
				assertTrue(MenuScreen.helpLines[i], MenuScreen.helpLines[i].length() <= MenuScreen.helpCharsPerLine);
				words.append(MenuScreen.helpLines[i]).append(' ');
			}
		}
		assertEquals(MenuScreen.helpText.replace('\n', ' ').replaceAll(" +", " ").trim(), words.toString().replaceAll(" +", " ").trim());
	}
}
