/*
 * Runs a boss enemy as a numbered state machine. update advances patrolling, shooting, swooping,
 * teleporting and dying each tick, attack applies player damage and can start a teleport or swoop,
 * and draw renders a health bar plus the animation indexed by the current state. Timers, the alert
 * flag and the health bar are static, so every Enemy2 instance shares them. initFrom must supply
 * animations and size, and waypoints must hold left and right x bounds before update runs, since
 * patrols, teleports and player checks read waypoints[0] and waypoints[1].
 */
package game;

import java.util.Random;

public class Enemy2 extends GameObject {

	/**
	 * Position recorded before a swoop; the return leg heads back here and snaps onto it.
	 */
	public int savedX;
	public int savedY;
	/**
	 * Destination of a swoop's outbound leg, set to the player's position when a state-7 animation
	 * ends without the alert flag.
	 */
	public int targetX;
	public int targetY;
	/**
	 * True while a swoop is on its outbound leg; cleared once x passes targetX, which sends states
	 * 9 and 10 onto their return leg, and it also blocks a new random dive.
	 */
	boolean chasing;
	/**
	 * Counts down once per update; while it is odd the sprite is skipped, and attack ignores hits
	 * until it reaches zero.
	 */
	public static int hitCooldown;
	/**
	 * Set when a hit picks the teleport branch; while true, update only plays states 7 and 8
	 * through to their second-to-last frame.
	 */
	public static boolean alerted;
	public Options shot;
	/**
	 * Ticks left after firing before the boss turns to the player in state 11 or 12; zero means no
	 * shot is pending.
	 */
	public static int fireDelay;
	/**
	 * Ticks counted in the dying state after its animation ends; reaching 1 moves the boss to
	 * state 254.
	 */
	public static int deadTimer;
	Random random;
	public static final byte[] bossSound = new byte[]{2, 74, 58, 64, 4, 0, 27, 40, -126, 44, 73, 22, 32, -101, 18, 77, -120, 42, -60, -107, 96};
	public static int healthBarX;
	public static int maxHealth;
	/**
	 * Filled height of the 10-pixel health bar, health*10/maxHealth; for example 350 of 500 gives
	 * 7.
	 */
	public static int healthBarHeight;

	public Enemy2() {
		this.chasing = false;
		this.random = new Random();
		// Health and its maximum start at 500, so the bar starts full at 10; LevelLoader doubles
		// both on difficulty 1.
		Enemy2.maxHealth = 500;
		this.health = 500;
		this.state = 2;
		PlatformGame.playSound(Enemy2.bossSound);
		Enemy2.healthBarX = MenuScreen.canvasWidth - 11;
		Enemy2.healthBarHeight = this.health * 10 / Enemy2.maxHealth;
	}

	public void draw() {
		// State 254 is set only by update after the death delay; draw then sets the game state to
		// 4 instead of drawing.
		if (this.state == 254) {
			PlatformGame.gameState = 4;
			return;
		}
		PlatformGame.graphics.setColor(16711680);
		// The bar fills upward from y 25 inside the 10x10 outline drawn at y 15, so lower health
		// leaves the top empty.
		PlatformGame.graphics.fillRect(Enemy2.healthBarX, 25 - Enemy2.healthBarHeight, 10, Enemy2.healthBarHeight);
		PlatformGame.graphics.setColor(12578556);
		PlatformGame.graphics.drawRect(Enemy2.healthBarX, 15, 10, 10);
		// During hit cooldown, odd ticks skip the sprite so it blinks, while the health bar still
		// draws.
		if (Enemy2.hitCooldown % 2 != 0) {
			return;
		}
		this.animations[this.state].draw(this.x - ViewManager.cameraOffsetX, this.y - ViewManager.cameraY);
	}

	public void attack(int type) {
		// Hits count only while alive, out of cooldown and not in states 7 or 8; types 0 and 1
		// take 50 health and 5 points, type 2 takes 100 and 10, and other types take nothing but
		// still reach the checks below.
		if (this.health > 0 && Enemy2.hitCooldown == 0 && this.state != 7 && this.state != 8) {
			if (type == 0) {
				this.health -= 50;
				GameLevel.addScore(5);
			} else if (type == 1) {
				this.health -= 50;
				GameLevel.addScore(5);
			} else if (type == 2) {
				this.health -= 100;
				GameLevel.addScore(10);
			}
			// Unless the hit is type 1 or the boss is already in state 7 or above, it escapes:
			// Math.abs puts n in 0 to 10, values 6 to 10 start the teleport and the rest a swoop.
			// Only the else branch starts the 40-tick cooldown.
			if (type != 1 && this.state < 7) {
				final int n = Math.abs(this.random.nextInt() % 10 + 1);
				if (n > 5) {
					Enemy2.alerted = true;
					this.state = 7;
					this.animations[this.state].setFrame(0);
				} else {
					this.savedX = this.x;
					this.savedY = this.y;
					// Picks the waypoint on the far side of the span's midpoint: with waypoints
					// 100 and 300 the midpoint is 200, so a boss at x 150 gets 300.
					if (this.x < (this.waypoints[0] + this.waypoints[1]) / 2) {
						this.targetX = this.waypoints[1];
					} else {
						this.targetX = this.waypoints[0];
					}
					this.targetY = this.y;
					this.state = 7;
					this.animations[this.state].setFrame(0);
					this.chasing = true;
				}
			} else {
				Enemy2.hitCooldown = 40;
			}
			// Recomputed after every accepted hit, so 450 of 500 gives 9.
			Enemy2.healthBarHeight = this.health * 10 / Enemy2.maxHealth;
		}
	}

	public void update() {
		if (this.state == 254) {
			return;
		}
		// State 0 is dying: once its animation reaches the last frame it stops looping, deadTimer
		// is armed at 100 on the first such tick and counted down on later ones, and at 1 the boss
		// moves to 254, about 99 ticks later.
		if (this.state == 0) {
			if (this.animations[this.state].frameIndex == this.animations[this.state].frameTotal - 1) {
				this.animations[this.state].looping = false;
				if (Enemy2.deadTimer == 0) {
					Enemy2.deadTimer = 100;
				} else {
					--Enemy2.deadTimer;
					if (Enemy2.deadTimer == 1) {
						this.state = 254;
					}
				}
			}
			return;
		}
		// Cooldown ticks down before the health check and is zeroed on death so the dying
		// animation draws without blinking.
		if (Enemy2.hitCooldown > 0) {
			--Enemy2.hitCooldown;
		}
		if (this.health <= 0) {
			this.state = 0;
			Enemy2.hitCooldown = 0;
			return;
		}
		// Pixels moved per tick; raised to 3 while the player is inside the boss's span and height
		// band.
		int speed = 2;
		// Teleport: state 7 plays to its second-to-last frame, then x jumps to the waypoint across
		// the midpoint and state 8 plays; when 8 reaches the same frame the flag clears and patrol
		// resumes in state 1. Nothing moves or collides meanwhile.
		if (Enemy2.alerted) {
			if (this.animations[this.state].frameIndex == this.animations[this.state].frameTotal - 2) {
				if (this.state == 7) {
					if (this.x < (this.waypoints[0] + this.waypoints[1]) / 2) {
						this.x = this.waypoints[1];
					} else {
						this.x = this.waypoints[0];
					}
					this.state = 8;
					this.animations[this.state].setFrame(0);
				} else {
					Enemy2.alerted = false;
					this.state = 1;
				}
			}
			return;
		}
		// After a shot the boss waits out fireDelay, then faces the player in state 12 if the
		// player is to the right, else 11.
		if (Enemy2.fireDelay != 0) {
			--Enemy2.fireDelay;
			if (Enemy2.fireDelay != 0) {
				return;
			}
			if (GameLevel.playerX > this.x) {
				this.state = 12;
			} else {
				this.state = 11;
			}
			this.animations[this.state].setFrame(0);
		}
		// Runs unless a state 11 or 12 shooting animation has reached its last frame; that case
		// falls through to the end and walks toward the player.
		if ((this.state != 12 && this.state != 11) || this.animations[this.state].frameIndex != this.animations[this.state].frameTotal - 1) {
			// A dive started without the alert flag ends by launching a swoop at the player's
			// current position, remembering where it started.
			if (this.state == 7) {
				if (this.animations[this.state].frameIndex != this.animations[this.state].frameTotal - 1) {
					return;
				}
				if (GameLevel.playerX > this.x) {
					this.state = 10;
				} else {
					this.state = 9;
				}
				this.savedX = this.x;
				this.savedY = this.y;
				this.targetX = GameLevel.playerX;
				this.targetY = GameLevel.playerY;
				PlatformGame.playSound(Enemy2.bossSound);
			} else if (this.state == 8) {
				if (this.animations[this.state].frameIndex != this.animations[this.state].frameTotal - 1) {
					return;
				}
				PlatformGame.playSound(Enemy2.bossSound);
				this.state = 1;
			}
			if (GameLevel.state != 0 && GameLevel.state != 255 && this.state < 5) {
				// The player counts as near when their box overlaps the x span between the
				// waypoints and their y lies within one boss height above or below the boss's y.
				if (GameLevel.playerX + GameLevel.playerWidth > this.waypoints[0] && GameLevel.playerX < this.waypoints[1]) {
					if (GameLevel.playerY < this.y + this.height && GameLevel.playerY > this.y - this.height) {
						speed = 3;
						// When the random roll gives 5 and no projectile is armed, the boss fires
						// from its x at mid height, with direction +2 toward a player on the right
						// or -2 otherwise, and sets fireDelay to 5.
						if (Math.abs(this.random.nextInt() % 10 + 1) == 5 && !Options.spawnArmed) {
							int dir = -2;
							if (GameLevel.playerX > this.x) {
								dir = 2;
								this.state = 3;
							} else {
								this.state = 1;
							}
							Enemy2.fireDelay = 5;
							Options.spawn(2, this.x, this.y + this.height / 2, dir, 0);
							Options.owner = this;
							PlatformGame.playSound(GameLevel.shootSound);
							return;
						}
						// Otherwise it walks toward the player: state 4 moves right, state 2 left.
						if (GameLevel.playerX > this.x) {
							this.state = 4;
						} else {
							this.state = 2;
						}
					}
				} else if (Math.abs(this.random.nextInt() % 10) + 1 == 5 && !this.chasing) {
					this.state = 7;
					this.animations[this.state].setFrame(0);
					this.chasing = true;
					return;
				}
			}
			// Patrol: states 1 and 2 walk left, 3 and 4 walk right, each turning on passing its
			// waypoint.
			if (this.state == 1 || this.state == 2) {
				this.state = 2;
				this.x -= speed;
				if (this.x < this.waypoints[0]) {
					this.state = 4;
				}
			} else if (this.state == 3 || this.state == 4) {
				this.state = 4;
				this.x += speed;
				if (this.x > this.waypoints[1]) {
					this.state = 2;
				}
			} else if (this.state == 9) {
				if (this.chasing) {
					if (this.targetX < this.x) {
						this.x -= speed;
					} else {
						this.state = 10;
					}
					if (this.targetY < this.y) {
						this.y -= speed;
					} else {
						this.y += speed;
					}
					if (this.x <= this.targetX && this.state == 9) {
						this.chasing = false;
					}
				} else {
					if (this.savedX < this.x) {
						this.x -= speed;
					} else {
						this.state = 10;
					}
					if (this.savedY < this.y) {
						this.y -= speed;
					} else {
						this.y += speed;
					}
					if (this.x <= this.savedX && this.state == 9) {
						PlatformGame.playSound(Enemy2.bossSound);
						this.x = this.savedX;
						this.y = this.savedY;
						this.state = 8;
						this.animations[this.state].setFrame(0);
					}
				}
			} else if (this.state == 10) {
				if (this.chasing) {
					if (this.targetX > this.x) {
						this.x += speed;
					} else {
						this.state = 9;
					}
					if (this.targetY < this.y) {
						this.y -= speed;
					} else {
						this.y += speed;
					}
					if (this.x >= this.targetX && this.state == 10) {
						this.chasing = false;
					}
				} else {
					if (this.savedX > this.x) {
						this.x += speed;
					} else {
						this.state = 9;
					}
					if (this.savedY < this.y) {
						this.y -= speed;
					} else {
						this.y += speed;
					}
					if (this.x >= this.savedX && this.state == 10) {
						PlatformGame.playSound(Enemy2.bossSound);
						this.x = this.savedX;
						this.y = this.savedY;
						this.state = 8;
						this.animations[this.state].setFrame(0);
					}
				}
			}
			// Bounds are refreshed after moving so the collision checks below see the new
			// position.
			this.bounds.set(this.x, this.y, this.width, this.height);
			// While swooping, any overlapping camera object whose state is not 2 lifts the boss so
			// its bottom rests on that object's top.
			if (this.state == 9 || this.state == 10) {
				for (int i = 0; i < Camera.count; ++i) {
					final Enemy enemy = Camera.objects[i];
					if (enemy.state != 2) {
						if (Collision.intersects(this.bounds, enemy.bounds)) {
							final Rect intersection = Collision.intersection(this.bounds, enemy.bounds);
							if (intersection != null) {
								this.y = intersection.top - this.height;
							}
						}
					}
				}
			}
			// Touching the player switches a patrolling boss to state 6 if the player is to the
			// right, else 5, and reports the hit on every tick of contact; when contact ends, 6
			// reverts to 3 and 5 to 1.
			if (GameLevel.state != 0 && GameLevel.state != 255 && Collision.intersects(this.bounds, GameLevel.playerBox)) {
				if (this.state < 7) {
					if (GameLevel.playerX > this.x) {
						this.state = 6;
					} else {
						this.state = 5;
					}
				}
				GameLevel.handleEnemyHit(this);
			} else if (this.state == 6 || this.state == 5) {
				if (this.state == 6) {
					this.state = 3;
				} else {
					this.state = 1;
				}
			}
			return;
		}
		// A finished shooting animation hands back to walking toward the player.
		if (GameLevel.playerX > this.x) {
			this.state = 4;
		} else {
			this.state = 2;
		}
	}

	/**
	 * Gives the boss its own copy of each template animation, indexed by state, plus the
	 * template's frame size.
	 */
	public void initFrom(final Group group) {
		this.animations = new Animation[group.frames.length];
		for (int i = 0; i < group.frames.length; ++i) {
			this.animations[i] = group.frames[i].copy();
		}
		this.height = group.frameHeight;
		this.width = group.frameWidth;
	}
}
