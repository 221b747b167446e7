/*
 * Plays the whole game through Phone: one emulator and one game thread per test JVM, started
 * before the first test, with keys fed to the canvas while that thread runs on its own. Since the
 * game moves at its own pace, most checks wait for a condition with a timeout instead of asserting
 * at once. Each test first brings the game to a known point through toMainMenu, newGame or
 * toLevelTwo, and changes level fields only inside whilePaused, so the running loop meets them
 * fully set.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test for each part of the game a player uses, played through the running game's keys.
 */
public class PlayTest {

	/**
	 * start returns without starting again if another class in this JVM already did, but still
	 * waits for gameState 1 or more.
	 */
	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Test
	public void startShowsSplashLoadsAndMakesSettings() throws Exception {
		assertTrue("splash shown", MenuScreen.introTimer > 0);
		assertEquals(75, PlatformGame.tick);
		assertNotNull(LevelLoader.images[LevelLoader.images.length - 1]);
		// The settings store "c" must already exist with one three-byte record; openRecordStore
		// with false throws when the store is missing.
		RecordStore settings = RecordStore.openRecordStore("c", false);
		assertEquals(3, settings.getRecord(1).length);
		settings.closeRecordStore();
		// The phone pauses the game and resumes it.
		PlatformGame.instance.pauseApp();
		PlatformGame.instance.startApp();
	}

	@Test
	public void menuWrapsAndPicks() {
		toMainMenu();
		// From the first item UP wraps to the last, index 4, and DOWN wraps back to 0.
		tap(UP);
		assertEquals(4, MenuScreen.selectedItemIndex);
		tap(DOWN);
		assertEquals(0, MenuScreen.selectedItemIndex);
		// Once released, key 1 must leave the key1 flag false.
		tap(Canvas.KEY_NUM1);
		assertFalse(PlatformGame.key1);
		tap(DOWN);
		tap(DOWN);
		// Two DOWNs reach index 2, and SOFT_RIGHT picks it as FIRE does in the help test: both
		// lead to gameState 9.
		tap(Phone.SOFT_RIGHT);
		waitFor(() -> PlatformGame.gameState == 9, 2000);
	}

	@Test
	public void newGameLoadsLevelOne() throws Exception {
		newGame();
		assertEquals("Level 1", ViewManager.label);
		assertEquals(1, PlatformGame.levelNumber);
		assertEquals(0, GameLevel.stage);
		assertTrue(ObjectManager.platformCount > 0);
		// A stream may hand a level's string over in pieces.
		ByteArrayInputStream pieces = new ByteArrayInputStream(new byte[] { 7, 'L', 'e', 'v', 'e', 'l', ' ', '2' }) {
			public synchronized int read(byte[] bytes, int offset, int length) {
				return super.read(bytes, offset, Math.min(length, 3));
			}
		};
		// The leading 7 is the string's length; each bulk read returns at most 3 bytes, so
		// readString cannot get all 7 characters from one read and has to keep reading.
		assertEquals("Level 2", LevelLoader.readString(new DataInputStream(pieces)));
	}

	@Test
	public void playerWalksJumpsAndLands() {
		newGame();
		int x = GameLevel.playerX;
		int ground = GameLevel.playerY;
		// RIGHT is held across several ticks; UP is then held until the player is 20 px above the
		// ground, and the test waits for it to land on the same y in state 16, the state newGame
		// waits for.
		hold(RIGHT, 300);
		assertTrue(GameLevel.playerX > x);
		press(UP);
		waitFor(() -> GameLevel.playerY < ground - 20, 1000);
		release(UP);
		waitFor(() -> GameLevel.playerY == ground && GameLevel.state == 16, 2000);
	}

	@Test
	public void pickupsScoreAndGrowTheStages() {
		newGame();
		whilePaused(() -> placePlayer(84, 218));
		waitFor(() -> GameLevel.coins == 1, 2000);
		assertEquals(5, GameLevel.score);
		// Set 5 short of the threshold, so the pickup at x 104 grows stage 1 and the stage's score
		// starts again at 0.
		whilePaused(() -> {
			GameLevel.score = 195;
			placePlayer(104, 218);
		});
		waitFor(() -> GameLevel.stage == 1, 2000);
		assertEquals(0, GameLevel.score);
		assertEquals(33, GameLevel.playerHeight);
		// 395 is short of the next threshold in the same way; 207 + 33 and the later 201 + 39 both
		// keep the feet at 240.
		whilePaused(() -> {
			GameLevel.score = 395;
			placePlayer(164, 207);
		});
		waitFor(() -> GameLevel.stage == 2, 2000);
		assertEquals(39, GameLevel.playerHeight);
	}

	@Test
	public void stageOneShotHitsAnEnemy() {
		newGame();
		whilePaused(() -> {
			// At stage 1 and in state 19, the state a player is left in after growing into stage
			// 1, the player stands 80 px left of the kind-0 enemy; one shot beats it and
			// Group.attack counts kind 0 into bombs.
			GameLevel.setStage(1);
			placePlayer(group(0).x - 80, 207);
			GameLevel.state = 19;
		});
		tap(FIRE);
		waitFor(() -> GameLevel.bombs == 1, 5000);
		assertEquals(255, group(0).state);
	}

	@Test
	public void stageTwoFliesAndHooks() {
		newGame();
		whilePaused(() -> {
			GameLevel.setStage(2);
			// At stage 2 in state 23, UP lifts the player above y 190 and DOWN brings it back
			// down.
			placePlayer(360, 201);
			GameLevel.state = 23;
		});
		hold(UP, 300);
		int top = GameLevel.playerY;
		assertTrue(top < 190);
		hold(DOWN, 200);
		assertTrue(GameLevel.playerY > top);
		whilePaused(() -> GameLevel.state = 10);
		waitFor(() -> GameLevel.state == 8, 8000);
		whilePaused(() -> {
			placePlayer(group(0).x - 45, 201);
			GameLevel.state = 23;
		});
		// Fire is tapped repeatedly for up to 6 s from 45 px left of the kind-0 enemy; the
		// assertion after the loop fails if the hook never beat it.
		long end = System.currentTimeMillis() + 6000;
		while (GameLevel.bombs == 0 && System.currentTimeMillis() < end) {
			tap(FIRE);
		}
		assertEquals(1, GameLevel.bombs);
	}

	@Test
	public void groupEnemiesWalkHurtAndAreStomped() {
		newGame();
		Group walker = group(1);
		int x = walker.x;
		whilePaused(() -> {
			GameLevel.setStage(1);
			placePlayer(walker.x, 207);
		});
		// Touching the walker at stage 1 drops the player to stage 0; by then the walker has moved
		// and must stay between 760 and 940.
		waitFor(() -> GameLevel.stage == 0, 2000);
		assertTrue(walker.x != x && walker.x >= 760 && walker.x <= 940);
		whilePaused(() -> {
			// Placed 26 px above the walker in state 18 with jumpStep 14, the player comes down on
			// it: the stomp beats it, counts a ring for kind 1 and costs no stage.
			placePlayer(walker.x, walker.y - 26);
			GameLevel.state = 18;
			GameLevel.jumpStep = 14;
		});
		waitFor(() -> GameLevel.rings == 1, 2000);
		assertEquals(0, GameLevel.stage);
		// The flier with one waypoint is left out of the view at the exit, 600 px away.
		whilePaused(() -> placePlayer(1500, 234));
		for (int i = 0; i < ObjectManager.enemyCount; i++) {
			assertNotSame(group(3), ObjectManager.enemies[i]);
		}
	}

	@Test
	public void bossFightsAndIsBeaten() {
		toLevelTwo();
		Enemy2 boss = boss();
		int x = boss.x;
		waitFor(() -> boss.x != x, 3000);
		// Health is cut to 100 once the boss moves, so one type-2 hit or two type-1 hits end it;
		// each round puts the player 60 px left with its feet on the boss's bottom line, because
		// hits during the boss's cooldown do nothing.
		boss.health = 100;
		long end = System.currentTimeMillis() + 10000;
		while (boss.health > 0 && System.currentTimeMillis() < end) {
			whilePaused(() -> {
				GameLevel.setStage(2);
				placePlayer(boss.x - 60, boss.y + boss.height - GameLevel.playerHeight);
				GameLevel.state = 23;
			});
			tap(FIRE);
		}
		// gameState 4 follows the beaten boss; FIRE there leads back to the main menu.
		waitFor(() -> PlatformGame.gameState == 4, 8000);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 1 && MenuScreen.menuItems == MenuScreen.mainMenu, 2000);
	}

	@Test
	public void fallingIntoThePitEndsTheGame() {
		newGame();
		// Dropped at x 1030 from y 150, the player falls into the pit; state 255 ends the game
		// while gameState stays 3, and two FIREs pass gameState 7 on the way to the main menu.
		whilePaused(() -> placePlayer(1030, 150));
		waitFor(() -> GameLevel.state == 255, 10000);
		assertEquals(3, PlatformGame.gameState);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 7, 2000);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 1 && MenuScreen.menuItems == MenuScreen.mainMenu, 2000);
	}

	@Test
	public void exitShowsScoreSavesAndLoadsTheNextLevel() throws Exception {
		newGame();
		// x 1540 is on the exit; gameState 6 shows the score screen with 10 coins and 1 shield as
		// level 1's totals.
		whilePaused(() -> placePlayer(1540, 234));
		waitFor(() -> PlatformGame.gameState == 6, 3000);
		assertEquals(10, ViewManager.maxCoins);
		assertEquals(1, ViewManager.maxShields);
		int score = GameLevel.score;
		tap(SOFT_LEFT);
		waitFor(() -> PlatformGame.gameState == 3, 5000);
		assertEquals("Level 2", ViewManager.label);
		RecordStore save = RecordStore.openRecordStore("save", false);
		byte[] record = save.getRecord(1);
		save.closeRecordStore();
		// The first byte is 1 after level 1, and bytes 3 and 4 hold the score high byte first.
		assertEquals(1, record[0]);
		assertEquals(score, ((record[3] & 0xFF) << 8) + (record[4] & 0xFF));
	}

	@Test
	public void continueLoadsTheSaveOrStartsANewGame() throws Exception {
		try {
			// deleteRecordStore throws when there is no save, which is the case this half of the
			// test wants.
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
		}
		toMainMenu();
		// With no save, Continue at index 1 starts Level 1.
		tap(DOWN);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 3, 5000);
		assertEquals("Level 1", ViewManager.label);
		RecordStore save = RecordStore.openRecordStore("save", true);
		// Bytes 3 and 4 give the score: 1 * 256 + 44 = 300; a first byte of 1 makes Continue load
		// Level 2.
		byte[] record = { 1, 1, 2, 1, 44, 19 };
		save.addRecord(record, 0, record.length);
		save.closeRecordStore();
		toMainMenu();
		tap(DOWN);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 3, 5000);
		assertEquals("Level 2", ViewManager.label);
		assertEquals(1, GameLevel.stage);
		assertEquals(300, GameLevel.score);
		// Deleted again so no later test finds this save.
		RecordStore.deleteRecordStore("save");
	}

	@Test
	public void pauseMenuResumesAndQuits() {
		newGame();
		// POUND opens the pause menu, FIRE on its first item resumes, SOFT_LEFT pauses too, and UP
		// then FIRE leads to the main menu.
		tap(POUND);
		assertEquals(1, PlatformGame.gameState);
		assertSame(MenuScreen.pauseMenu, MenuScreen.menuItems);
		tap(FIRE);
		assertEquals(3, PlatformGame.gameState);
		tap(SOFT_LEFT);
		assertEquals(1, PlatformGame.gameState);
		tap(UP);
		tap(FIRE);
		waitFor(() -> MenuScreen.menuItems == MenuScreen.mainMenu, 2000);
	}

	@Test
	public void helpPagesDownAndUpAndGoesBack() {
		toMainMenu();
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 9, 2000);
		// The help text must run past one page: DOWN moves helpScrollTop by a page, UP back to 0,
		// and FIRE returns to gameState 1.
		assertTrue(MenuScreen.helpLineCount > MenuScreen.helpLinesPerPage);
		tap(DOWN);
		assertEquals(MenuScreen.helpLinesPerPage, MenuScreen.helpScrollTop);
		tap(UP);
		assertEquals(0, MenuScreen.helpScrollTop);
		tap(FIRE);
		assertEquals(1, PlatformGame.gameState);
	}

	@Test
	public void optionsCycleSoundVibraModeAndStoreThem() throws Exception {
		toMainMenu();
		// Two UPs from index 0 reach index 3, the options screen in gameState 5.
		tap(UP);
		tap(UP);
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 5, 2000);
		// This machine has no sound device: a recording player stands for the intro track.
		StringBuffer calls = new StringBuffer();
		PlatformGame.introPlayer = (Player) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Player.class },
				(proxy, method, args) -> {
					calls.append(method.getName()).append(' ');
					return null;
				});
		tap(FIRE);
		assertEquals(1, PlatformGame.soundMode);
		assertEquals(MenuScreen.soundMsg[1], MenuScreen.mainOptionsMenu[0]);
		tap(DOWN);
		tap(FIRE);
		assertEquals(MenuScreen.vibraMsg[0], MenuScreen.mainOptionsMenu[1]);
		tap(DOWN);
		tap(FIRE);
		assertEquals(MenuScreen.modeMsg[1], MenuScreen.mainOptionsMenu[2]);
		tap(UP);
		tap(UP);
		tap(FIRE);
		tap(FIRE);
		// These three calls come from the three presses on the sound item, which bring soundMode
		// back to 0.
		assertEquals("stop stop start ", calls.toString());
		// playMusic is expected to close the player held in musicPlayer, appending close.
		PlatformGame.musicPlayer = PlatformGame.introPlayer;
		PlatformGame.soundMode = 1;
		PlatformGame.playMusic("lose");
		// soundMode and the other settings are set back because later tests in this JVM share
		// these static fields.
		PlatformGame.soundMode = 0;
		assertEquals("stop stop start close ", calls.toString());
		tap(DOWN);
		tap(DOWN);
		tap(DOWN);
		// Index 3 leaves the options screen, and the three setting bytes are then found saved in
		// "c".
		tap(FIRE);
		assertEquals(1, PlatformGame.gameState);
		RecordStore settings = RecordStore.openRecordStore("c", false);
		assertArrayEquals(new byte[] { 0, 1, 1 }, settings.getRecord(1));
		settings.closeRecordStore();
		PlatformGame.soundMode = 0;
		PlatformGame.vibraOn = false;
		PlatformGame.difficulty = 0;
	}

	@Test
	public void jadPropertiesReplaceTexts() {
		// Texts from test.jad's properties replace the built-in menu and score texts.
		assertEquals("Rules", MenuScreen.mainMenu[2]);
		assertEquals("Points", MenuScreen.scoreMsg);
	}

	static void toLevelTwo() {
		newGame();
		whilePaused(() -> placePlayer(1540, 234));
		waitFor(() -> PlatformGame.gameState == 6, 3000);
		// FIRE on the score screen loads the next level, as SOFT_LEFT does in the exit test; the
		// wait ends only once Level 2 runs.
		tap(FIRE);
		waitFor(() -> PlatformGame.gameState == 3 && "Level 2".equals(ViewManager.label), 5000);
		sleep(200);
	}
}
