/*
 * Loads game data from bundled resources in two stages: loadResources reads the shared image list,
 * and the constructor then builds one level from its numbered stream, resolving animation frames
 * through the tables loadResources filled, so it must have run first. The level stream is read
 * strictly in order: header, animations, blocks, pickups, player start and sprites, then templates
 * and placed groups or bosses. Results land in static fields of other classes and in Camera, and
 * progress from 0 to 75 is reported through setProgress.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class LevelLoader {

	public static ResourcePack resources;
	public static String[] names;
	public static Image[] images;
	public static int[] imageIndices;
	public static Animation[] animations;

	/**
	 * Stores the progress in PlatformGame.tick, and serviceRepaints makes the repaint finish
	 * before returning, so the loading screen updates mid-load.
	 */
	public static void setProgress(int tick) {
		PlatformGame.tick = tick;
		PlatformGame.canvas.repaint();
		PlatformGame.canvas.serviceRepaints();
	}

	/**
	 * Drops the last character of name and returns the first matching index, or -1; during
	 * loadResources only earlier entries have names yet, so an alias can only point backwards.
	 */
	public static int indexOf(String name) {
		name = name.substring(0, name.length() - 1);
		for (int i = 0; i < names.length; ++i) {
			if (names[i] != null && names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public static void loadResources() {
		setProgress(0);
		try {
			// Resource index: a short count, then one length-prefixed name per entry.
			DataInputStream dis = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/P/res/s"));
			short count = dis.readShort();
            images = new Image[count];
            imageIndices = new int[count];
            names = new String[count];
			System.gc();
            resources = new ResourcePack("/P/res/res");
            resources.setLimit(16000);
			for (int i = 0; i < count; ++i) {
                String string = readString(dis);
                // entries ending in "r" reuse an already loaded image of the same name
                if (!string.endsWith("r")) {
                    names[i] = string;
                    images[i] = resources.getImage(string);
                    imageIndices[i] = i;
                    // Progress runs 0 to 75 across the images: entry 20 of 40 reports 37.
                    setProgress(75 * i / count);
                    System.gc();
                } else {
					// If no earlier name matches, the alias is -1 and frame lookups through it
					// land in the level loader's catch.
					imageIndices[i] = indexOf(string);
				}
			}
            dis.close();
            resources = null;
            System.gc();
        } catch (Exception exception) {
			System.out.println("Error res loading: " + exception);
		}
        setProgress(75);
	}

	public LevelLoader(int index) {
		setProgress(0);
		
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/P/levels/" + index));
		try {
			// Header: label, then level width and height, which size the view before anything is
			// placed.
			ViewManager.label = readString(dis);
			ViewManager.levelWidth = dis.readInt();
			ViewManager.levelHeight = dis.readInt();
			
			ViewManager.initView(MenuScreen.canvasWidth, MenuScreen.canvasHeight);
			Camera.clear();
			
			// Each animation record is a delay byte, a frame-count byte passed to the Animation
			// constructor, then that many short image indices mapped through imageIndices.
			short animationCount = dis.readShort();
			System.gc();
			animations = new Animation[animationCount];
			for (int i = 0; i < animationCount; i++) {
				byte delay = dis.readByte();
                animations[i] = new Animation(dis.readByte());
				for (int j = 0; j < animations[i].frameTotal; ++j) {
                    short n = dis.readShort();
					try {
                        // A bad index is printed and leaves that frame unassigned instead of
                        // aborting the level.
                        animations[i].frames[j] = images[imageIndices[n]];
                        // A frame reached through an alias index marks the animation as mirrored.
                        if (imageIndices[n] != n) {
							animations[i].mirrored = true;
						}
                    } catch (Exception exception2) {
                        System.out.println("ERROR: Animation[" + i + "], Index[" + n + "] = " + imageIndices[n]);
                    }
				}
				animations[i].frameDelay = delay;
				setProgress(63 * i / animationCount);
			}
			System.gc();

			// Shared sprites come from fixed positions in the animation table, so every level file
			// must list these animations at the same indices.
			Options.fireballSprite = (animations[0]).copy();
			Options.fireballSpriteAlt = (animations[2]).copy();
			Grapple.sprites[0] = animations[1].copy();
			Grapple.sprites[1] = animations[1].copy();
			Grapple.sprites[2] = animations[1].copy();
			MenuScreen.coinIcon = animations[59].copy();
			MenuScreen.keyIcon = animations[51].copy();
			MenuScreen.redKeyIcon = animations[53].copy();
			MenuScreen.heartIcon = animations[52].copy();
			MenuScreen.bombIcon = animations[35].copy();
			MenuScreen.bombIcon = animations[35].copy();
			MenuScreen.ringIcon = animations[39].copy();
			MenuScreen.shieldIcon = animations[47].copy();
			MenuScreen.extraIcon = animations[72].copy();
			MenuScreen.extraIcon.looping = false;
			Enemy.spriteEnd = (animations[75]).copy();
			Enemy.spriteMid = (animations[76]).copy();
			Enemy.spriteStart = (animations[77]).copy();

			DecorSprites.overlay = (animations[73]).copy();
			MenuScreen.flyIcon = (animations[79]).copy();

			setProgress(63);

			// Blocks: state, animation index, x, y, width, height; columns and rows count whole
			// frames across the block, at least 1, so 40 wide with 16-wide frames gives 2 and 10
			// wide gives 1.
			short blockCount = dis.readShort();
			for (int i = 0; i < blockCount; ++i) {
				Enemy enemy = new Enemy();
				enemy.state = dis.readByte();
				enemy.sprite = animations[dis.readShort()].copy();
				enemy.sprite.looping = false;
				enemy.x = dis.readInt();
				enemy.y = dis.readInt();
				enemy.minY = enemy.y;
				enemy.width = dis.readShort();
				enemy.height = dis.readShort();
				enemy.columns = enemy.width / enemy.sprite.getFrameWidth();
				if (enemy.columns == 0) {
					enemy.columns = 1;
				}
				enemy.rows = enemy.height / enemy.sprite.getFrameHeight();
				if (enemy.rows == 0) {
					enemy.rows = 1;
				}
				enemy.bounds = new Rect(enemy.x, enemy.y, enemy.width, enemy.height);
				Camera.add(enemy.x, enemy.y, enemy.width, enemy.height, 0, enemy);
				// A state-4 block is registered with Camera at full width, then narrowed to one
				// frame, with range running from x to the last frame-sized slot: x 100, width 64
				// and 16-wide frames give 100 to 148.
				if (enemy.state == 4) {
					enemy.range = new int[2];
					enemy.range[0] = enemy.x;
					enemy.range[1] = enemy.x + enemy.width - enemy.sprite.getFrameWidth();
					enemy.width = enemy.sprite.getFrameWidth();
				}
			}

			setProgress(65);

			// Counts here are signed bytes, so at most 127 entries; pickup kinds 0 to 3 also bump
			// the matching ViewManager maximum.
			short pickupCount = dis.readByte();
			for (int i = 0; i < pickupCount; ++i) {
				DecorSprites decorSprites = new DecorSprites();
				decorSprites.kind = dis.readByte();
				switch (decorSprites.kind) {
                case 0:
                    ViewManager.maxCoins++;
                    break;
                case 1:
                    ViewManager.maxKeys++;
                    break;
                case 2:
                    ViewManager.maxHearts++;
                    break;
                case 3:
                    ViewManager.maxStars++;
                }
				decorSprites.animation = animations[dis.readShort()].copy();
				decorSprites.x = dis.readInt();
				decorSprites.y = dis.readInt();
				decorSprites.bounds.set(decorSprites.x, decorSprites.y, decorSprites.animation.getFrameWidth(), decorSprites.animation.getFrameHeight());
				Camera.add(decorSprites.x, decorSprites.y, decorSprites.animation.getFrameWidth(), decorSprites.animation.getFrameHeight(), 2, decorSprites);
			}
			setProgress(67);

			// Player start and sprites are read before startLevel and updateCamera run.
			GameLevel.playerX = dis.readInt();
			GameLevel.playerY = dis.readInt();
			System.gc();
			GameLevel.sprites = new Animation[dis.readByte()];
			int num = 0;
			while (num < GameLevel.sprites.length) {
				GameLevel.sprites[num] = (animations[dis.readShort()]).copy();
				num++;
			}
			GameLevel.startLevel();
			ViewManager.updateCamera();

			setProgress(70);

			// Templates follow only for a positive count; the first animation's frame size becomes
			// the template's size.
			short templateCount = dis.readByte();
			if (templateCount > 0) {
				Group[] group = new Group[templateCount];
				for (int j = 0; j < templateCount; ++j) {
					group[j] = new Group();
					group[j].frames = new Animation[dis.readByte()];
					for (int k = 0; k < group[j].frames.length; ++k) {
					 	short index2 = dis.readShort();
						group[j].frames[k] = (animations[index2]).copy();
						if (k == 0) {
							group[j].frameWidth = animations[index2].getFrameWidth();
							group[j].frameHeight = animations[index2].getFrameHeight();
						}
					}
				}

				setProgress(73);

                // Each placed object names a template by kind; type below 33 builds a Group copy,
                // anything else an Enemy2 boss from that template.
                short placedCount = dis.readByte();
                for (int n = 0; n < placedCount; ++n) {
					byte kind = dis.readByte();
					byte type = dis.readByte();
                    if (type < 33) {
						Group nGroup = group[kind].copy();
						nGroup.kind = type;
						// Types 0 to 2 raise the bomb, ring or shield totals and shields get 2
						// hits, but on difficulty 1 every group's hits become 3.
						switch (nGroup.kind) {
                            case 0:
                                ViewManager.maxBombs++;
                                break;
                            case 1:
                                ViewManager.maxRings++;
                                break;
                            case 2:
                                ViewManager.maxShields++;
                                nGroup.hits = 2;
                        }
						nGroup.x = dis.readInt();
						nGroup.y = dis.readInt();
						byte length = dis.readByte();
						if (PlatformGame.difficulty == 1) {
							nGroup.hits = 3;
						}
						nGroup.waypoints = new int[length];
						for (int i = 0; i < length; ++i) {
							nGroup.waypoints[i] = dis.readInt();
						}
						// Type 3 keeps its start y and takes radius from the first waypoint, or a
						// random 200 to 299 when none are given.
						if (nGroup.kind == 3) {
							nGroup.state = 1;
							nGroup.startY = nGroup.y;
							if (nGroup.waypoints.length == 0) {
								nGroup.radius = 200 + Math.abs(Group.random.nextInt() % 100);
							} else {
								nGroup.radius = nGroup.waypoints[0];
							}
						}
						// With two or more waypoints the camera entry spans the whole path:
						// waypoints 100 and 300 with frame width 20 give width 220.
						if (nGroup.waypoints.length > 1) {
							Camera.add(nGroup.waypoints[0], nGroup.y, nGroup.waypoints[1] - nGroup.waypoints[0] + nGroup.frameWidth, nGroup.frameHeight, 1, nGroup);
						} else {
							Camera.add(nGroup.x, nGroup.y, nGroup.frameWidth, nGroup.frameHeight, 1, nGroup);
						}
					}
					else {
						System.gc();
						Enemy2 enemy2 = new Enemy2();
						enemy2.initFrom(group[kind]);
						enemy2.x = dis.readInt();
						enemy2.y = dis.readInt();
						byte length = dis.readByte();
						// Difficulty 1 doubles the boss's health to 1000 and raises the shared
						// maximum to match.
						if (PlatformGame.difficulty == 1) {
							enemy2.health *= 2;
							Enemy2.maxHealth = enemy2.health;
						}
						enemy2.waypoints = new int[length];
						for (int i = 0; i < length; ++i) {
							enemy2.waypoints[i] = dis.readInt();
						}
						// The boss is registered with the whole level rectangle rather than its
						// own size.
						Camera.add(0, 0, ViewManager.levelWidth, ViewManager.levelHeight, 1, enemy2);
						enemy2 = null;
					}
				}
				System.gc();
			}			
			
			// Releases the animation table once every object has taken its animations.
			animations = null;
			setProgress(75);
			System.gc();
		} catch (Exception exception3) {
			System.out.println("Error map loading: " + exception3);
		} finally {
			try {
				dis.close();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Reads a signed length byte, then that many bytes decoded with the platform default charset;
	 * lengths above 127 come out negative and make the allocation throw.
	 */
	static public final String readString(DataInputStream dis) throws Exception {
		int length = dis.readByte();
		byte[] bytes = new byte[length];
		dis.readFully(bytes);
		return new String(bytes);
	}
}
