/*
 * Runs the player for one level through static fields: position, size, a numeric state and
 * counters, which the HUD, camera and grapple code read directly. Each tick, updatePlayer turns
 * key flags into movement for the current stage, resolves blocks through findCollision against the
 * platform list, then collects overlapping triggers. Points go through addScore, which moves the
 * player up through stages 0 to 2 via setStage. respawn moves the player down one stage or, at
 * stage 0, starts the death float. States below 16 form the left-facing set, 16 and above the
 * right-facing one, and 255 is game over.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameLevel {
	public static int playerWidth;
	public static int playerHeight;
	public static int state;
	public static int stage;
	public static int playerY;
	public static int playerX = 0;
	public static int score = 0;
	public static int[] jumpOffsets;
	public static int[] highJumpOffsets;
	public static int jumpStep;
	public static int screenX;
	public static int screenY;
	public static int timer;
	public static int flashTimer;
	public static int exitTimer;
	public static boolean exitTouched;
	public static final byte[] jumpSound;
	public static final byte[] shootSound;
	public static final byte[] hitSound;
	public static int stageScore;
	public static Rect playerBox;
	public static byte coins;
	public static byte keys;
	public static byte hearts;
	public static byte stars;
	public static byte bombs;
	public static byte rings;
	public static byte shields;
	public static int progress;
	public static Animation[] sprites;
	public static int hoverTimer;
	/**
	 * Player x minus the ridden platform's x, kept up to date by updatePlayer while
	 * grabbedPlatform is set.
	 */
	public static int rideOffset;
	/**
	 * Platform being ridden, set by findCollision on landing on a state-4 platform. While it is
	 * set, updatePlayer pins playerX to it and updateView may scroll either way.
	 */
	public static Enemy grabbedPlatform;
	public static Options spawner;

	/**
	 * Each stage begins in its right-facing standing state with pickup counters and progress
	 * cleared. On difficulty 1 the current stageScore is doubled. addScore(0) then recomputes
	 * progress, and moves up a stage if the score already meets the threshold.
	 */
	public static void startLevel() {
		if (stage == 0) {
			state = 16;
		} else if (stage == 1) {
			state = 19;
			GameLevel.playerY -= 8;
		} else if (stage == 2) {
			state = 25;
			GameLevel.playerY -= 16;
		}
		progress = 0;
		coins = 0;
		keys = 0;
		hearts = 0;
		stars = 0;
		bombs = 0;
		rings = 0;
		shields = 0;
		if ((PlatformGame.difficulty == 1)) {
			stageScore <<= 1;
		}
		addScore(0);
	}

	public static final void drawHud() {
		// During game over, flashTimer counts down here once per frame from the 100 set in
		// updatePlayer, because updatePlayer returns early in state 255; at 0, gameState 7 is
		// entered.
		if (GameLevel.state == 255) {
			PlatformGame.graphics.setColor(0xFF0000);
			PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			PlatformGame.graphics.drawString(MenuScreen.gameOverMsg,
					(PlatformGame.canvas.getWidth() >> 1), 25, Graphics.TOP | Graphics.HCENTER);
			flashTimer--;
			if (flashTimer == 0) {
				MenuScreen.drawFrame = true;
				PlatformGame.gameState = 7;
			}
		} else {
			PlatformGame.graphics.setColor(0xBFEEFC);
			PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			PlatformGame.graphics.drawString("" + score, 0, 0, Graphics.LEFT | Graphics.TOP);
			PlatformGame.graphics.setColor(0xBFEEFC);
			// The bar grows upward from y 25 by progress pixels, 0 to 10, inside the 10 by 10
			// frame drawn next.
			PlatformGame.graphics.fillRect(0, (25 - progress),
					10, progress);
			PlatformGame.graphics.setColor(0x000000);
			PlatformGame.graphics.drawRect(0, 15, 10, 10);

			// Odd flashTimer values skip the player sprite, so the player blinks while the
			// post-hit countdown runs.
			if ((flashTimer%2) != 0) {
				PlatformGame.idle();
			} else {
				if (GameLevel.state != 255) {
					GameLevel.sprites[GameLevel.state].draw(GameLevel.screenX,
							GameLevel.screenY);
				}
			}
		}
	}

	/**
	 * Order matters here: fall check, screen position, stage movement, pickups against the
	 * refreshed playerBox, and platform riding last so it overrides the x change made this tick.
	 */
	public static final void updatePlayer() {
		if (GameLevel.state == 255) {
			if ((PlatformGame.keyFire)) {
				PlatformGame.keyFire = false;
				MenuScreen.drawFrame = true;
				PlatformGame.gameState = 7;
			}
			return;
		}
		if ((GameLevel.playerY > ViewManager.levelHeight - 50 - GameLevel.playerHeight)
				&& (flashTimer == 0)) {
			respawn();
			GameLevel.flashTimer = 50;
			// The box is parked off the level. When respawn has entered state 0, the method
			// returns below before playerBox is rebuilt, so no trigger overlaps it.
			GameLevel.playerBox.set(-GameLevel.playerWidth, -GameLevel.playerHeight,
					GameLevel.playerWidth, GameLevel.playerHeight);
		}
		int oldPlayerX = GameLevel.playerX;
		// Screen position is taken before this tick's movement, and drawHud and updateView use it.
		screenX = GameLevel.playerX - ViewManager.cameraOffsetX;
		screenY = GameLevel.playerY - ViewManager.cameraY;
		// State 0 is the death float: the player rises 1 px per tick until above the camera top,
		// when game over starts; fire skips straight to gameState 7.
		if ((GameLevel.state == 0)) {
			GameLevel.playerY--;
			if ((PlatformGame.keyFire)) {
				PlatformGame.keyFire = false;
				MenuScreen.drawFrame = true;
				PlatformGame.gameState = 7;
			}
			if ((GameLevel.playerY < ViewManager.cameraY)) {
				GameLevel.state = 255;
				GameLevel.flashTimer = 100;
				PlatformGame.playMusic("lose");
			}
			return;
		}
		if ((GameLevel.flashTimer > 0)) {
			GameLevel.flashTimer--;
		}
		Rect hit;
		switch (GameLevel.stage) {
		case 0:
			// In stage 0, states 1/16 stand, 2/17 walk and 3/18 jump. Walk states fall back to
			// standing every tick, so the walk pose lasts only while a direction key is held.
			if (state == 2) {
				GameLevel.state = 1;
			}
			if (state == 17) {
				GameLevel.state = 16;
			}
			// Up starts a jump only outside the jump states; with jumpStep 0, the first increment
			// reads the first rising offset.
			if ((PlatformGame.keyUp) && (GameLevel.state != 3)
					&& (GameLevel.state != 18)) {
				if ((GameLevel.state < 16)) {
					GameLevel.state = 3;
				} else {
					GameLevel.state = 18;
				}
				jumpStep = 0;
				PlatformGame.playSound(jumpSound);
			}
			if ((PlatformGame.keyLeft)) {
				if (GameLevel.state != 3) {
					GameLevel.state = 2;
				}
				// Move 3 px, clamp to the level, then back out of any platform hit on the left by
				// standing at its right edge.
				GameLevel.playerX -= 3;
				if ((GameLevel.playerX < 0)) {
					GameLevel.playerX = 0;
				}
				hit = GameLevel.findCollision(1);
				if (hit != null) {
					GameLevel.playerX = hit.right;
				}
			} else if ((PlatformGame.keyRight) ){
				if (GameLevel.state != 18) {
					GameLevel.state = 17;
				}
				GameLevel.playerX += 3;
				if ((GameLevel.playerX > ViewManager.levelWidth - GameLevel.playerWidth)) {
					GameLevel.playerX = ViewManager.levelWidth - GameLevel.playerWidth;
				}
				hit = GameLevel.findCollision(2);
				if (hit != null) {
					GameLevel.playerX = hit.left - GameLevel.playerWidth;
				}
			}
			// jumpStep indexes jumpOffsets and sticks at the last entry. Steps 1 to 9 rise 33 px
			// in total; from step 10 the offsets turn negative and the fall speeds up to 5 px per
			// tick.
			if ((GameLevel.state == 3) || (GameLevel.state == 18)) {
				jumpStep++;
				if ((jumpStep == jumpOffsets.length)) {
					jumpStep--;
				}
				GameLevel.playerY -= jumpOffsets[jumpStep];
				if ((GameLevel.playerY < 0)) {
					GameLevel.playerY = 0;
				}
				if (GameLevel.playerY + GameLevel.playerHeight > ViewManager.levelHeight) {
					GameLevel.playerY = ViewManager.levelHeight - GameLevel.playerHeight;
					if ((GameLevel.state == 3)) {
						GameLevel.state = 1;
					} else {
						GameLevel.state = 16;
					}
				}
				// While rising, only ceilings are tested. The head is held under the block while
				// the count keeps going, so the player stays there until the arc turns down. While
				// falling, a landing resets jumpStep and picks the standing state for the same
				// facing.
				if ((jumpStep < 10)) {
					hit = GameLevel
							.findCollision(4);
					if (hit != null) {
						GameLevel.playerY = hit.bottom;
					}
				} else {
					hit = GameLevel.findCollision(8);
					if (hit != null) {
						jumpStep = 0;
						GameLevel.playerY = hit.top - GameLevel.playerHeight;
						if ((GameLevel.state == 3)) {
							GameLevel.state = 1;
						} else {
							GameLevel.state = 16;
						}
					}
				}
			} else {
				// Probe one pixel below. With no floor and no platform underneath, a fall starts
				// at jumpStep 10, so the next tick reads index 11 and drops 2 px. The probe's
				// findCollision may also grab or release a ridden platform, and the y change is
				// undone afterwards.
				GameLevel.playerY++;
				hit = GameLevel.findCollision(8);
				if ((GameLevel.playerY + GameLevel.playerHeight < ViewManager.levelHeight)
						&& (hit == null)) {
					jumpStep = 10;
					if ((GameLevel.state < 16)) {
						GameLevel.state = 3;
					} else {
						GameLevel.state = 18;
					}
				}
				GameLevel.playerY--;
			}
			break;
		case 1:
			// Stage 1 uses 4/19 stand, 5/20 walk, 6/21 jump and 7/22 shoot.
			if (state == 5) {
				GameLevel.state = 4;
			}
			if (state == 20) {
				GameLevel.state = 19;
			}
			// Here timer only times the shooting pose; when it reaches 0, the player returns to
			// standing on the same side.
			if ((GameLevel.timer > 0)) {
				GameLevel.timer--;
				if ((GameLevel.timer == 0)) {
					if ((GameLevel.state >= 16)) {
						GameLevel.state = 19;
					} else {
						GameLevel.state = 4;
					}
				}
			}
			// A shot needs a non-jumping state and Options.spawnArmed cleared. It leaves from the
			// left edge moving -1 or from the right edge moving +1, and the shooting pose lasts 9
			// ticks.
			if ((PlatformGame.keyFire))
				if ((GameLevel.state != 21)
						&& (GameLevel.state != 6)
						&& !(Options.spawnArmed)) {
					{
						int step = -1;
						int type = 0;
						int x = GameLevel.playerX;
						if ((GameLevel.state >= 16)) {
							step = 1;
							x += GameLevel.playerWidth;
							GameLevel.state = 22;
						} else {
							GameLevel.state = 7;
						}
						GameLevel.sprites[GameLevel.state].setFrame(0);
						GameLevel.timer = 9;
						System.gc();
						// The shot starts 17 px below the player's top. updateView clears
						// Options.spawnArmed whenever Options.isActive() is false.
						Options.spawn(0, x, GameLevel.playerY + 17, step,
								type);
						PlatformGame.playSound(shootSound);
					}
				}
			// Unlike stage 0, left and right are ignored while up is held, because the keys form
			// one else-if chain.
			if ((PlatformGame.keyUp)) {
				if ((GameLevel.state != 6) && (GameLevel.state != 21)) {
					if ((GameLevel.state < 16)) {
						GameLevel.state = 6;
					} else {
						GameLevel.state = 21;
					}
					jumpStep = 0;
					PlatformGame.playSound(jumpSound);
				}
			} else if ((PlatformGame.keyLeft)) {
				if (GameLevel.state != 6) {
					GameLevel.state = 5;
				}
				GameLevel.playerX -= 3;
				if ((GameLevel.playerX < 0)) {
					GameLevel.playerX = 0;
				}
				hit = GameLevel.findCollision(1);
				if (hit != null) {
					GameLevel.playerX = hit.right;
				}
			} else if ((PlatformGame.keyRight)) {
				if (GameLevel.state != 21) {
					GameLevel.state = 20;
				}
				GameLevel.playerX += 3;
				if ((GameLevel.playerX > ViewManager.levelWidth - GameLevel.playerWidth)) {
					GameLevel.playerX = ViewManager.levelWidth - GameLevel.playerWidth;
				}
				hit = GameLevel.findCollision(2);
				if (hit != null) {
					GameLevel.playerX = hit.left - GameLevel.playerWidth;
				}
			}
			// Same arc as stage 0, but using highJumpOffsets.
			if ((GameLevel.state == 6) || (GameLevel.state == 21)) {
				// highJumpOffsets rise 51 px over steps 1 to 9, hold still for steps 10 to 12,
				// then fall at most 2 px per tick. A fall that starts at jumpStep 10 therefore
				// hovers for two ticks before dropping.
				jumpStep++;
				if ((jumpStep == highJumpOffsets.length)) {
					jumpStep--;
				}
				GameLevel.playerY -= highJumpOffsets[jumpStep];
				if ((GameLevel.playerY < 0)) {
					GameLevel.playerY = 0;
				}
				if (GameLevel.playerY + GameLevel.playerHeight > ViewManager.levelHeight) {
					GameLevel.playerY = ViewManager.levelHeight - GameLevel.playerHeight;
					if ((GameLevel.state == 6)) {
						GameLevel.state = 4;
					} else {
						GameLevel.state = 19;
					}
				}
				if ((jumpStep < 10)) {
					hit = GameLevel
							.findCollision(4);
					if (hit != null) {
						GameLevel.playerY = hit.bottom;
					}
				} else {
					hit = GameLevel.findCollision(8);
					if (hit != null) {
						jumpStep = 0;
						GameLevel.playerY = hit.top - GameLevel.playerHeight;
						if ((GameLevel.state == 6)) {
							GameLevel.state = 4;
						} else {
							GameLevel.state = 19;
						}
					}
				}
			} else {
				GameLevel.playerY++;
				hit = GameLevel.findCollision(8);
				if ((GameLevel.playerY + GameLevel.playerHeight < ViewManager.levelHeight)
						&& (hit == null)) {
					jumpStep = 10;
					if ((GameLevel.state < 16)) {
						GameLevel.state = 6;
					} else {
						GameLevel.state = 21;
					}
				}
				GameLevel.playerY--;
			}
			break;
		case 2:
			// Stage 2 uses 8/23 stand, 9/24 walk, 10/25 and 13/28 airborne, 11/26 and 12/27 set
			// while moving up or down, and 14/29 and 15/30 for grapple poses.
			if (state == 9) {
				GameLevel.state = 8;
			}
			if (state == 24) {
				GameLevel.state = 23;
			}
			// States 10, 13, 25 and 28 sink 1 px per tick only after hoverTimer passes below
			// zero; starting from 60, that is the 62nd tick. The decrement sits behind the state
			// test, so the counter only runs in these states. Landing resets it to 60.
			if (((GameLevel.state == 10) || (GameLevel.state == 13)
					|| (GameLevel.state == 25) || (GameLevel.state == 28))
					&& (hoverTimer-- < 0)) {
				GameLevel.playerY++;
				if ((GameLevel.playerY + GameLevel.playerHeight > ViewManager.levelHeight)) {
					GameLevel.playerY = ViewManager.levelHeight - GameLevel.playerHeight;
				}
				hit = GameLevel.findCollision(8);
				if (hit != null) {
					GameLevel.playerY = hit.top - GameLevel.playerHeight;
					if ((GameLevel.state == 10) || (GameLevel.state == 13)) {
						GameLevel.state = 8;
					} else {
						GameLevel.state = 23;
					}
					hoverTimer = 60;
				}
			}
			// timer runs the grapple pose from 25. At 0, poses 14 and 29 return to standing, while
			// 15 and 30 return to the airborne 10 and 25.
			if ((GameLevel.timer > 0)) {
				GameLevel.timer--;
				if ((GameLevel.timer == 0)) {
					if ((GameLevel.state == 29)) {
						GameLevel.state = 23;
					} else if ((GameLevel.state == 30)) {
						GameLevel.state = 25;
					} else if ((GameLevel.state == 14)) {
						GameLevel.state = 8;
					} else if ((GameLevel.state == 15)) {
						GameLevel.state = 10;
					}
				}
			}
			// Fire launches a grapple when none is active, on the facing side and 3 px clear of
			// the body. From any state other than the airborne ones, it is aimed 16 px lower.
			if ((PlatformGame.keyFire))
				if (!(Grapple.active)) {
					{
						int x = GameLevel.playerX;
						int y = GameLevel.playerY;
						if ((GameLevel.state >= 16)) {
							x = x + GameLevel.playerWidth + 3;
							if ((GameLevel.state == 25)
									|| (GameLevel.state == 28)) {
								GameLevel.state = 30;
							} else {
								GameLevel.state = 29;
								y += 16;
							}
							System.gc();
							Grapple.launch(x, y, 1);
							PlatformGame.playSound(hitSound);
						} else {
							if ((GameLevel.state == 10)
									|| (GameLevel.state == 13)) {
								GameLevel.state = 15;
							} else {
								GameLevel.state = 14;
								y += 16;
							}
							System.gc();
							// The left hook's x is moved back by its sprite width, so its right
							// edge sits 3 px left of the player.
							Grapple
									.launch(
											x
													- Grapple.sprites[0]
															.getFrameWidth() - 3,
											y, -1);
							PlatformGame.playSound(hitSound);
						}
						GameLevel.timer = 25;
						GameLevel.sprites[GameLevel.state].setFrame(0);
					}
				}
			// Up resets hoverTimer to 60 and rises 3 px, ending in airborne 13 or 28; the 11/26
			// written first is replaced before the method ends.
			if ((PlatformGame.keyUp)) {
				hoverTimer = 60;
				if ((GameLevel.state < 16)) {
					GameLevel.state = 11;
				} else {
					GameLevel.state = 26;
				}
				GameLevel.playerY -= 3;
				if ((GameLevel.playerY < 0)) {
					GameLevel.playerY = 0;
				}
				hit = GameLevel
						.findCollision(4);
				if (hit != null) {
					GameLevel.playerY = hit.bottom;
				}
				if ((GameLevel.state == 11)) {
					GameLevel.state = 13;
				} else {
					GameLevel.state = 28;
				}
			} else if ((PlatformGame.keyDown)) {
				// By the landing test, state is already 13 or 28, so a landing on a platform
				// yields 8 or 23 for the same side.
				if ((GameLevel.state < 16)) {
					GameLevel.state = 12;
				} else {
					GameLevel.state = 27;
				}
				GameLevel.playerY += 3;
				if ((GameLevel.playerY + GameLevel.playerHeight > ViewManager.levelHeight)) {
					GameLevel.playerY = ViewManager.levelHeight - GameLevel.playerHeight;
				}
				if ((GameLevel.state == 12)) {
					GameLevel.state = 13;
				} else {
					GameLevel.state = 28;
				}
				hit = GameLevel.findCollision(8);
				if (hit != null) {
					GameLevel.playerY = hit.top - GameLevel.playerHeight;
					if ((GameLevel.state == 12) || (GameLevel.state == 13)) {
						GameLevel.state = 8;
					} else {
						GameLevel.state = 23;
					}
				}
			} else if ((PlatformGame.keyLeft)) {
				// Standing or walking states (below 10, or 16 to 24) walk; any other state moves
				// sideways as airborne 13 or 28.
				if ((((GameLevel.state >= 16) && (GameLevel.state < 25)) || (GameLevel.state < 10))) {
					GameLevel.state = 9;
				} else {
					GameLevel.state = 13;
				}
				GameLevel.playerX -= 3;
				if ((GameLevel.playerX < 0)) {
					GameLevel.playerX = 0;
				}
				hit = GameLevel.findCollision(1);
				if (hit != null) {
					GameLevel.playerX = hit.right;
				}
			} else if ((PlatformGame.keyRight) ){
				if ((((GameLevel.state >= 16) && (GameLevel.state < 25)) || (GameLevel.state < 10))) {
					GameLevel.state = 24;
				} else {
					GameLevel.state = 28;
				}
				GameLevel.playerX += 3;
				if ((GameLevel.playerX > ViewManager.levelWidth - GameLevel.playerWidth)) {
					GameLevel.playerX = ViewManager.levelWidth - GameLevel.playerWidth;
				}
				hit = GameLevel.findCollision(2);
				if (hit != null) {
					GameLevel.playerX = hit.left - GameLevel.playerWidth;
				}
			}
			// A walking player with nothing underneath switches to 11 or 26; as in the other
			// stages, the y probe is undone.
			if ((GameLevel.state == 9) || (GameLevel.state == 24)) {
				GameLevel.playerY++;
				hit = GameLevel.findCollision(8);
				if ((GameLevel.playerY + GameLevel.playerHeight < ViewManager.levelHeight)
						&& (hit == null)) {
					if ((GameLevel.state == 9)) {
						GameLevel.state = 11;
					} else {
						GameLevel.state = 26;
					}
				}
				GameLevel.playerY--;
			}
			break;
		}
		GameLevel.playerBox.set(GameLevel.playerX, GameLevel.playerY, GameLevel.playerWidth,
				GameLevel.playerHeight);
		// Triggers already collected (state 1) are skipped here and again in handlePickup.
		for (int i = 0; i < ObjectManager.triggerCount; i++) {
			if ((Collision.intersects(GameLevel.playerBox, ObjectManager.triggers[i].bounds))
					&& (ObjectManager.triggers[i].state != 1)) {
				handlePickup(ObjectManager.triggers[i]);
			}
		}
		// While riding, x follows the platform. With rideOffset 10 and a 3 px step right this tick,
		// rideOffset becomes 13 and playerX becomes platform x + 13.
		if ((grabbedPlatform != null)) {
			rideOffset -= oldPlayerX - GameLevel.playerX;
			GameLevel.playerX = grabbedPlatform.x + rideOffset;
		}
	}

	/**
	 * A stomp needs the player falling (jumpStep above 10), feet at most 4 px below the enemy top,
	 * and a stage other than 2; feet at 100 with enemy.y 97 pass, since 100 <= 101. jumpStep 4
	 * resumes the arc at index 5, a further 13 px rise in stage 0 or 23 px in stage 1. Otherwise,
	 * contact costs a respawn unless flashTimer is still running.
	 */
	public static final void handleEnemyHit(GameObject enemy) {
		if ((GameLevel.state != 0) && (GameLevel.state != 255)) {
			if (((jumpStep > 10)
					&& (GameLevel.playerY + GameLevel.playerHeight <= enemy.y + 4) && (GameLevel.stage != 2))) {
				jumpStep = 4;
				if ((GameLevel.stage == 0)) {
					if ((GameLevel.state < 16)) {
						GameLevel.state = 3;
					} else {
						GameLevel.state = 18;
					}
				} else {
					if ((GameLevel.state < 16)) {
						GameLevel.state = 6;
					} else {
						GameLevel.state = 21;
					}
				}
				enemy.attack(0);
				PlatformGame.playSound(jumpSound);
			} else if ((GameLevel.flashTimer == 0)) {
				respawn();
				GameLevel.flashTimer = 50;
			}
		}
	}

	/**
	 * Any kind other than 10 is marked collected, plays the sound and cancels an active grapple.
	 * Kinds 0 to 3 also bump their counter and add 5, 10, 15 or 25 points; other kinds add
	 * nothing.
	 */
	public static final void handlePickup(DecorSprites trigger) {
		if (trigger.state != 1) {
			// Kind 10 is never marked collected. First touch sets frame 1, then 15 more
			// overlapping ticks lead to gameState 6. exitTouched only records that this count has
			// started.
			if ((trigger.kind == 10)) {
				if ((!exitTouched)) {
					trigger.animation.setFrame(1);
					exitTimer = 15;
					exitTouched = true;
				} else if ((exitTimer != 0)) {
					exitTimer--;
				} else {
					exitTouched = false;
					MenuScreen.drawFrame = true;
					PlatformGame.gameState = 6;
				}
				return;
			}
			PlatformGame.playSound(jumpSound);
			trigger.state = 1;
			Grapple.active = false;
			if ((trigger.kind == 0)) {
				coins++;
				addScore(5);
			} else if ((trigger.kind == 1)) {
				keys++;
				addScore(10);
			} else if ((trigger.kind == 2)) {
				hearts++;
				addScore(15);
			} else if ((trigger.kind == 3)) {
				stars++;
				addScore(25);
			}
		}
	}

	/**
	 * Above stage 0, a hit or fall only shrinks the player by one stage. At stage 0 the player
	 * becomes a 24 by 24 body in state 0 with the feet kept on the same line; from height 22,
	 * playerY drops by 2. scrollStep 0 stops vertical camera steps during the float.
	 */
	public static void respawn() {
		if (GameLevel.stage > 0) {
			setStage(GameLevel.stage - 1);
		} else {
			ViewManager.scrollStep = 0;
			GameLevel.state = 0;
			GameLevel.playerY -= 24 - GameLevel.playerHeight;
			GameLevel.playerWidth = 24;
			GameLevel.playerHeight = 24;
			GameLevel.flashTimer = 0;
			PlatformGame.idle();
		}
	}

	/**
	 * Stage 0 moves up at stageScore points and stage 1 at twice that, carrying the remainder,
	 * with at most one stage change per call. With stageScore 200 at stage 0, a score of 198 plus
	 * 5 gives 203, so score becomes 3, the stage becomes 1, and progress is 3*10/400 = 0.
	 */
	public static void addScore(int value) {
		score += value;
		if ((score >= stageScore) && (GameLevel.stage == 0)) {
			score -= stageScore;
			setStage(1);
		} else if ((score >= (stageScore << 1)) && (GameLevel.stage == 1)) {
			score -= (stageScore << 1);
			setStage(2);
		}
		if ((GameLevel.stage == 0)) {
			progress = (score * 10) / stageScore;
		} else if ((GameLevel.stage == 1)) {
			progress = (score * 10) / (stageScore << 1);
		} else {
			progress = 10;
		}
	}

	/**
	 * Each stage sets its body size and camera scroll values and keeps the feet line: playerY
	 * shifts by the new height minus the old, so going from 22 to 33 raises the top by 11. Facing
	 * is kept by choosing the standing state on the same side of 16. Values other than 0 to 2
	 * change nothing.
	 */
	public static void setStage(int value) {
		if (value == 0) {
			GameLevel.stage = 0;
			ViewManager.scrollStep = 5;
			ViewManager.scrollMargin = 70;
			GameLevel.playerY -= 22 - GameLevel.playerHeight;
			GameLevel.playerWidth = 19;
			GameLevel.playerHeight = 22;
			if ((GameLevel.state < 16)) {
				GameLevel.state = 1;
			} else {
				GameLevel.state = 16;
			}
		} else if (value == 1) {
			GameLevel.stage = 1;
			ViewManager.scrollStep = 2;
			ViewManager.scrollMargin = 65;
			GameLevel.playerY -= 33 - GameLevel.playerHeight;
			GameLevel.playerWidth = 26;
			GameLevel.playerHeight = 33;
			if ((GameLevel.state < 16)) {
				GameLevel.state = 4;
			} else {
				GameLevel.state = 19;
			}
		} else if (value == 2) {
			// Stage 2 has no jump arc, so any leftover jump count is cleared.
			jumpStep = 0;
			GameLevel.stage = 2;
			ViewManager.scrollStep = 3;
			ViewManager.scrollMargin = 60;
			GameLevel.playerY -= 39 - GameLevel.playerHeight;
			GameLevel.playerWidth = 35;
			GameLevel.playerHeight = 39;
			if ((GameLevel.state < 16)) {
				GameLevel.state = 10;
			} else {
				GameLevel.state = 25;
			}
		}
	}

	// side is a bit mask: 1 left, 2 right, 4 bottom, 8 top
	public static final Rect findCollision(int side) {
		// The box is rebuilt from the current position, because callers test right after moving.
		GameLevel.playerBox.set(GameLevel.playerX, GameLevel.playerY, GameLevel.playerWidth,
				GameLevel.playerHeight);
		// Jumping, or any test in stage 2, releases a ridden platform and restores normal scroll
		// speed.
		if ((jumpStep != 0 || stage == 2)
				&& (grabbedPlatform != null)) {
			ViewManager.scrollSpeed = 3;
			grabbedPlatform = null;
		}
		Enemy platform;
		Rect hit;
		for (int i = 0; i < ObjectManager.platformCount; i++) {
			platform = ObjectManager.platforms[i];
			// Platforms in state 2 or 6 never block. States 1, 3 and 4 block only a top landing
			// (side 8), so the player passes through them from below or from the side. The first
			// platform whose touched sides share a bit with side wins.
			if (((platform.state != 2) && (platform.state != 6))
					&& ((side == 8) || (((platform.state != 1)
							&& (platform.state != 3) && (platform.state != 4))))
					&& (Collision.intersects(GameLevel.playerBox, platform.bounds))) {
				hit = Collision.intersection(GameLevel.playerBox, platform.bounds);
				if (((side & Collision.collisionSides(GameLevel.playerBox, hit)) > 0)) {
					// Landing on a state-4 platform starts riding: slow scrolling, a scroll margin
					// of half the canvas width, and rideOffset set relative to the platform.
					// Touching the same platform again keeps the current offset.
					if ((platform.state == 4)) {
						if ((grabbedPlatform != platform)) {
							ViewManager.scrollSpeed = 1;
							ViewManager.scrollMargin = MenuScreen.canvasWidth >> 1;
							grabbedPlatform = platform;
							rideOffset = GameLevel.playerX - grabbedPlatform.x;
						}
					} else {
						ViewManager.scrollSpeed = 3;
						grabbedPlatform = null;
					}
					return hit;
				}
			}
		}
		return null;
	}

	static {
		playerWidth = 19;
		playerHeight = 22;
		playerBox = new Rect();
		// Index 0 is never read, because jumpStep is incremented before use. Both tables have 19
		// entries, and the last entry is the steady fall speed.
		jumpOffsets = new int[] { 0, 5, 5, 5, 5, 4, 3, 3, 2, 1, -1, -2, -3, -3,
				-4, -5, -5, -5, -5 };
		highJumpOffsets = new int[] { 0, 7, 7, 7, 7, 6, 5, 5, 4, 3, 0, 0, 0, -1,
				-1, -2, -2, -2, -2 };
		exitTouched = false;
		jumpSound = new byte[] {2, 74, 58, 64, 4, 0, 7, 40, 105, -122, -40};
		shootSound = new byte[] {2, 74, 58, 64, 4, 0, 7, 32, -125, 76, 0};
		hitSound = new byte[] {2, 74, 58, 64, 4, 0, 7, 40, -126, -60, 0};
		// Points needed to leave stage 0; stage 1 needs twice this.
		stageScore = 200;
		hoverTimer = 60;
		jumpStep = 0;
	}
}
