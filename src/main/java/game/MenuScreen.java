/*
 * Draws every non-gameplay screen and turns key presses into shared input flags. paint works as a
 * state machine on PlatformGame.gameState: intro (0), top or pause menu (1), level loading (2),
 * the running level (3), congratulations (4), options (5 and 8), level score (6 and 7) and help
 * (9). handleKey sets boolean flags on PlatformGame, and the paint branch for the current state
 * reads and clears them, so a key takes effect on the next repaint. Options persist in record
 * store "c" and progress in "save". showHelp must run before state 9 is painted, because it fills
 * the help layout fields.
 */
package game;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MenuScreen extends FullCanvas {
	
	public static Image bgImage;
	/**
	 * Flipped on each paint of most screens, so their drawing and Renderer.flush happen every
	 * other call while their input is read on every call.
	 */
	public static boolean drawFrame = true;
	/**
	 * Shared by the top menu and both options menus, so every switch between them resets it to 0.
	 */
	public static int selectedItemIndex;
	
	/**
	 * Not assigned here, so these must be set before states 4, 6 or 7 are painted.
	 */
	public static Animation coinIcon;
	public static Animation keyIcon;
	public static Animation redKeyIcon;
	public static Animation heartIcon;
	public static Animation bombIcon;
	public static Animation ringIcon;
	public static Animation shieldIcon;
	public static Animation flyIcon;
	public static Animation extraIcon;

	/**
	 * Points at mainMenu or at pauseMenu. paint compares it by reference to choose what each menu
	 * index does.
	 */
	public static String[] menuItems;
	public static String[] mainMenu = { "Start", "Continue", "Help", "Options", "Exit" };
	public static String[] pauseMenu = { "Continue", "Help", "Options", "Quit" };
	public static String[] loadingMsg = { "Loading level", "Level #" };
	public static String[] soundMsg = { "Sound CHRISTMAS", "Sound EFFECTS", "Sound OFF" };
	public static String[] vibraMsg = { "Vibra ON", "Vibra OFF" };
	public static String[] modeMsg = { "Mode NORMAL", "Mode HARD" };
	public static String backMsg = "Back";	
	public static String scoreMsg = "Score";
	public static String okMsg = "OK";
	public static String continueMsg = "Fire to continue";
	public static String gameOverMsg = "GAME OVER";
	public static String saveMsg = "Save";
	public static String nextMsg = "Next";
	public static String nextHelpPage="Pg down";
	public static String congratsMsg = "! Congratulations !";
	/**
	 * Counts drawn frames to flash prompts on the congratulations and score screens.
	 */
	public static int flashTimer;
	public static Image tileImage;
	/**
	 * Fixed 128x128 layout size used by every screen except help, which measures with getWidth and
	 * getHeight.
	 */
	public static int canvasWidth = 128;
	public static int canvasHeight = 128;
	
	/**
	 * Options list shown in states 5 and 8. The entry that opened it sets this field, while
	 * menuItems decides what its third item does.
	 */
	public static String[] selectedMenu;
	// options menu reached from the main menu
	public static String[] mainOptionsMenu = { soundMsg[0], vibraMsg[1], modeMsg[1], "Main menu" };
	// options menu reached from the pause menu
	public static String[] pauseOptionsMenu = { soundMsg[0], vibraMsg[1], "Back to menu" };
	/**
	 * Zero means the provider splash has not been drawn yet. Otherwise it holds the time the
	 * splash appeared.
	 */
	public static long introTimer = 0L;
	public static String helpText;
	
	/**
	 * A failed image load is swallowed and leaves bgImage null. The canvas starts on the main menu
	 * with the main options list.
	 */
	public MenuScreen() {
		try {
			bgImage = Image.createImage("/P/res/Menu.png");
		} catch (Exception e) {
		}
		menuItems = mainMenu;
		selectedMenu=mainOptionsMenu;
	}
	
	protected void paint(Graphics cg) {
		// Published first so that setHighlight and other static draw helpers draw into this call's
		// Graphics.
		PlatformGame.graphics = cg;
		PlatformGame.directGraphics = DirectUtils.getDirectGraphics(cg);
		if (PlatformGame.gameState == 0) {
			try {
				// After the splash has shown for 1500 ms, the first screen is drawn once and then
				// only the progress bar is redrawn on each paint.
				if (System.currentTimeMillis() - introTimer >= 1500 && introTimer!=0) {
					if (drawFrame) {
						cg.drawImage(Image.createImage("/P/res/firstScreen.png"), 0, 0, 4 | 16);
						drawFrame = false;
					}
					cg.setColor(0x000000);
					cg.drawRect(canvasWidth - 59, canvasHeight - 10, 58, 8);
					cg.setColor(0xdffffa);
					cg.drawRect(canvasWidth - 58, canvasHeight - 9, 56, 6);
					cg.setColor(0x000000);
					cg.drawRect(canvasWidth - 57, canvasHeight - 8, 54, 4);
					cg.setColor(0xdffffa);
					// Fill width is tick*53/75. Tick 75 fills all 53 pixels inside the frame, and
					// tick 30 gives 1590/75 = 21.
					cg.fillRect(canvasWidth - 56, canvasHeight - 7, PlatformGame.tick * 53 / 75, 3);
					
				} else {
					if (introTimer == 0) {
						try {
							// ProvColor is parsed as a decimal int and used as the background fill
							// behind the centred provider image.
							String provColor=PlatformGame.getProperty("ProvColor");
							Image provImage = Image.createImage("/P/res/prov.png");
							if (provColor!=""){
								cg.setColor(Integer.valueOf(provColor).intValue());
								cg.fillRect(0, 0, 255, 255);
							}
							cg.drawImage(provImage, canvasWidth >> 1, canvasHeight >> 1, 2 | 1);
							provImage = null;
							introTimer = System.currentTimeMillis();
						} catch (Exception e) {
							// On failure introTimer becomes -1500, which is non-zero and already
							// 1500 ms in the past, so the next paint goes straight to the first
							// screen.
							introTimer -= 1500;
						}
					}
				}
			} catch (Exception exc) {
			}
		} else {
			if (PlatformGame.gameState == 1) {
				{
					
					if (drawFrame) {
						cg.setColor(0x000000);
						cg.fillRect(0, 0, 255, 255);
						cg.drawImage(bgImage, 0, 0, 4 | 16);
						for (int cnt = 0; cnt < menuItems.length; ++cnt) {
							if (selectedItemIndex == cnt) {
								setHighlight(true);
							} else {
								setHighlight(false);
							}
							// Items sit at y = 70 + 20*cnt, so the first is at 70, the second at
							// 90 and so on.
							cg.drawString(menuItems[cnt], canvasWidth >> 1, 90 - 20 + (20 * cnt), Graphics.TOP | Graphics.HCENTER);
						}
						
						cg.setColor(0xf1908e);
						cg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					
						cg.drawString(okMsg, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
						
						Renderer.flush();
					}
					drawFrame = !drawFrame;
					// Up and down wrap here. On the five-item main menu, down from index 4 gives
					// 0, and up from 0 gives 4.
					if (PlatformGame.keyDown) {
						PlatformGame.keyDown = false;
						++selectedItemIndex;
						if (selectedItemIndex == menuItems.length) {
							selectedItemIndex = 0;
						}
					} else {
						if (PlatformGame.keyUp) {
							PlatformGame.keyUp = false;
							--selectedItemIndex;
							if (selectedItemIndex < 0) {
								selectedItemIndex = menuItems.length - 1;
							}
							
						} else {
							if (PlatformGame.keyFire) {
								PlatformGame.keyFire = false;
								PlatformGame.softRight = false;
								// Meaning depends on the list. Main menu: 0 new game, 1 loadGame,
								// 2 help, 3 options, 4 quit. Pause menu: 0 resume (state 3), 1
								// help, 2 pause options, 3 back to the main menu.
								if (selectedItemIndex == 0) {
									if (menuItems == mainMenu) {
										PlatformGame.newGame();
										PlatformGame.loadNextLevel();
									} else {
										PlatformGame.gameState = 3;
									}

								} else {
									if (selectedItemIndex == 1) {
										if (menuItems == mainMenu) {
											loadGame();
										} else {
											showHelp();
										}
									} else {
										if (selectedItemIndex == 2) {
											if (menuItems == mainMenu) {
												showHelp();
											} else {
												selectedItemIndex = 0;
												selectedMenu = pauseOptionsMenu;
												PlatformGame.gameState = 5;
											}
										} else {
											if (selectedItemIndex == 3) {
												if (menuItems == mainMenu) {
													selectedItemIndex = 0;
													PlatformGame.gameState= 5;
													selectedMenu = mainOptionsMenu;
												} else {
													selectedItemIndex = 0;
													menuItems = mainMenu;
												}
											} else {
												if (selectedItemIndex == 4) {
													PlatformGame.instance.quit();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				if (PlatformGame.gameState == 2) {
					if (drawFrame) {
						cg.setColor(0x010a3e);
						cg.fillRect(0, 0, 255, 255);
						cg.drawImage(MenuScreen.tileImage, 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
						// tileImage is drawn twice side by side to cover the width. The same pattern is
						// used on the other screens.
						cg.drawImage(MenuScreen.tileImage, MenuScreen.tileImage.getWidth(), canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
						cg.setColor(0xbfeefc);
						cg.drawString(loadingMsg[0], canvasWidth >> 1, 15, Graphics.TOP | Graphics.HCENTER);
						cg.drawString(loadingMsg[1] + PlatformGame.levelNumber, canvasWidth >> 1, 35, Graphics.TOP | Graphics.HCENTER);
						Renderer.flush();
					}
					drawFrame = !drawFrame;
					cg.setColor(0x000000);
					// Same three-frame bar as the intro, centred. With width 128 the outer frame
					// starts at x 35.
					cg.drawRect((canvasWidth >> 1) - 29, canvasHeight - 20, 58, 8);
					cg.setColor(0xdffffa);
					cg.drawRect((canvasWidth >> 1) - 28, canvasHeight - 19, 56, 6);
					cg.setColor(0x000000);
					cg.drawRect((canvasWidth >> 1) - 27, canvasHeight - 18, 54, 4);
					cg.setColor(0xdffffa);
					cg.fillRect((canvasWidth >> 1) - 26, canvasHeight - 17, PlatformGame.tick * 53 / 75, 3);
				} else {
					if (PlatformGame.gameState == 3) {
						PlatformGame.drawLevel();
					} else {
						if (PlatformGame.gameState == 4) {
							if (drawFrame) {
								PlatformGame.graphics.setColor(0x010a3e);
								PlatformGame.graphics.fillRect(0, 0, 255, 255);
								cg.drawImage(MenuScreen.tileImage, 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
								cg.drawImage(MenuScreen.tileImage, MenuScreen.tileImage.getWidth(), canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
								final int x = 40;
								final int y = 80;
								// Fixed showcase of sprites placed relative to the point (40, 80).
								GameLevel.sprites[28].draw(x + 5, y + 15);
								redKeyIcon.draw(x + 45, y + 35);
								DecorSprites.overlay.draw(x + 50, y + 30);
								flyIcon.draw(x + 35, y + 52);
								shieldIcon.draw(x + 75, y + 30);
								cg.setColor(0);
								cg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
								// The four black copies, offset left, up, right and in place, form
								// a dark shape under the final copy drawn later in the flashing
								// colour.
								cg.drawString(congratsMsg, (canvasWidth >> 1) - 1, 20, Graphics.TOP | Graphics.HCENTER);
								cg.drawString(congratsMsg, canvasWidth >> 1, 19, Graphics.TOP | Graphics.HCENTER);
								cg.drawString(congratsMsg, (canvasWidth >> 1) + 1, 20, Graphics.TOP | Graphics.HCENTER);
								cg.drawString(congratsMsg, canvasWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
								// The pre-increment gives 1..9 in pink and 10..21 in light blue.
								// At 21 the timer resets, so one cycle spans 21 drawn frames, 9
								// pink and 12 light.
								if (++flashTimer < 10) {
									cg.setColor(0xf1908e);
								} else {
									cg.setColor(0xbfeefc);
									if (flashTimer > 20) {
										flashTimer = 0;
									}
								}
								cg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
								cg.drawString(continueMsg, canvasWidth >> 1, canvasHeight, Graphics.BOTTOM | Graphics.HCENTER);
								cg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
								cg.drawString(congratsMsg, (canvasWidth >> 1) - 1, 20, Graphics.TOP | Graphics.HCENTER);
								Renderer.flush();
							}
							drawFrame = !drawFrame;
							// Fire clears its flags before newGame so the same press is not read
							// again on the next screen, and the return ends this paint.
							if (PlatformGame.keyFire) {
								PlatformGame.softRight = false;
								PlatformGame.keyFire = false;
								PlatformGame.newGame();
								return;
							}
						} else {
							
							if (PlatformGame.gameState == 9 ){
								if (drawFrame) {
									cg.setColor(0x376680);
									cg.fillRect(0, 0, 255, 255);
									cg.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
									cg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
									cg.setColor(0xf1908e);
									
									// helpTextTop, helpTextBottom and the other help fields come
									// from showHelp, so this branch must not run before it.
									cg.drawLine(0, helpTextTop-2, getWidth(), helpTextTop-2);
									cg.setColor(0xf1908e);
									cg.drawString(mainMenu[2], getWidth()>>1, 2, Graphics.TOP | Graphics.HCENTER);
									cg.setColor(0xbfeefc);
									
									// Shows at most helpLinesPerPage lines starting at
									// helpScrollTop, each placed at helpTextTop + (i -
									// helpScrollTop)*helpLineHeight. Null slots are blank lines
									// left by the wrapper.
									for(int i=helpScrollTop; (i-helpScrollTop)<helpLinesPerPage && i<helpLineCount; i++){
										if (helpLines[i]!=null){	
											// dark outline behind the text
											cg.setColor(0x000000);
											cg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
											cg.drawString(helpLines[i], -1, (i-helpScrollTop)*helpLineHeight + helpTextTop, Graphics.LEFT | Graphics.TOP );
											cg.drawString(helpLines[i], 0, (i-helpScrollTop)*helpLineHeight + helpTextTop-1, Graphics.LEFT | Graphics.TOP );
											cg.drawString(helpLines[i], 1, (i-helpScrollTop)*helpLineHeight + helpTextTop, Graphics.LEFT | Graphics.TOP );
											cg.drawString(helpLines[i], 0, (i-helpScrollTop)*helpLineHeight + helpTextTop+1, Graphics.LEFT | Graphics.TOP );
													
											cg.setColor(0xbfeefc);
											cg.drawString(helpLines[i], 0, (i-helpScrollTop)*helpLineHeight + helpTextTop, Graphics.LEFT | Graphics.TOP);
											
										}											
									}
									
									// scroll bar: one slot per page
									int width = (helpTextBottom - helpTextTop) / (helpLineCount/helpLinesPerPage+1);
									cg.setColor(0xbfeefc);
									cg.fillRect(getWidth()-5, helpTextTop  , 5, width*(helpLineCount/helpLinesPerPage+1));
									// Example: 25 lines at 8 per page give 25/8+1 = 4 slots. With
									// a text area 100 pixels tall, each slot is 25 pixels, and
									// helpScrollTop 16 marks slot 2.
									int pageNum = helpScrollTop/helpLinesPerPage;
									cg.setColor(0xf1908e);
									
									cg.fillRect(getWidth()-4,pageNum*width+helpTextTop , 3 , width);
									cg.setColor(0xf1908e);						
									cg.drawRect(getWidth()-5,pageNum*width+helpTextTop , 4 , width-1);
									
									cg.setColor(0xf1908e);
									cg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
									
									// The left label reuses the last main menu entry, and the
									// right label names the page-down key.
									cg.drawString(mainMenu[mainMenu.length-1], 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
									cg.drawString(nextHelpPage, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
									Renderer.flush();
								}
								drawFrame = !drawFrame;
								// Paging moves by whole pages, so helpScrollTop stays a multiple
								// of helpLinesPerPage. With 25 lines at 8 per page it takes 0, 8,
								// 16 and 24, and from 24 a further page down is ignored.
								if (PlatformGame.keyDown || (PlatformGame.softRight)) {
									PlatformGame.keyDown=false;
									PlatformGame.softRight=false;
									if ((helpScrollTop+helpLinesPerPage)<helpLineCount)
										helpScrollTop += helpLinesPerPage;
									
								} else 
									if(PlatformGame.keyUp) {
										PlatformGame.keyUp=false;
										PlatformGame.softLeft=false;
										if ((helpScrollTop-helpLinesPerPage)>=0)
											helpScrollTop -= helpLinesPerPage;
									} else if (PlatformGame.keyFire||PlatformGame.softLeft){
										PlatformGame.keyFire=false;
										PlatformGame.softLeft=false;
										selectedItemIndex=0;
										PlatformGame.gameState=1;
									}
							}else
								if (PlatformGame.gameState == 5 || PlatformGame.gameState == 8) {
									if (drawFrame) {
										cg.setColor(0x000000);
										cg.fillRect(0, 0, 255, 255);
										cg.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
										cg.setColor(0xff0000);
										for (int cnt = 0; cnt < selectedMenu.length; ++cnt) {
											if (selectedItemIndex == cnt) {
												setHighlight(true);
											} else {
												setHighlight(false);
											}
											cg.drawString(selectedMenu[cnt], canvasWidth >> 1, 90 - 20 + (20 * cnt), Graphics.TOP | Graphics.HCENTER);
										}
										cg.setColor(0xf1908e);
										cg.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
										cg.drawString(okMsg, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
										Renderer.flush();
									}
									drawFrame = !drawFrame;
									// Unlike the top menu, the options list clamps at both ends
									// instead of wrapping.
									if (PlatformGame.keyDown) {
										PlatformGame.keyDown = false;
										++selectedItemIndex;
										if (selectedItemIndex == selectedMenu.length) {
											selectedItemIndex = selectedMenu.length - 1;
										}

									} else {
										if (PlatformGame.keyUp) {
											PlatformGame.keyUp = false;
											--selectedItemIndex;
											if (selectedItemIndex < 0) {
												selectedItemIndex = 0;
											}

										} else {
											if (PlatformGame.keyFire) {
												PlatformGame.keyFire = false;
												PlatformGame.softRight = false;
												if (selectedItemIndex == 0) {
													// soundMode cycles 0, 1, 2. Both option lists get
													// the new label so they stay in step, and only mode
													// 0 keeps introPlayer running. Player exceptions are
													// ignored.
													if (++PlatformGame.soundMode > 2) {
														PlatformGame.soundMode = 0;
													}
													mainOptionsMenu[0] = soundMsg[PlatformGame.soundMode];
													pauseOptionsMenu[0] = soundMsg[PlatformGame.soundMode];
													try {
														if (PlatformGame.soundMode == 0) {
															PlatformGame.introPlayer.start();
														} else {
															PlatformGame.introPlayer.stop();
														}
													} catch (Exception e) {
													}
												} else if (selectedItemIndex == 1) {
													PlatformGame.vibraOn = !PlatformGame.vibraOn;
													if (PlatformGame.vibraOn) {
														mainOptionsMenu[1] = vibraMsg[0];
														pauseOptionsMenu[1] = vibraMsg[0];
													} else {
														mainOptionsMenu[1] = vibraMsg[1];
														pauseOptionsMenu[1] = vibraMsg[1];
													} 
												}else
													if(selectedItemIndex == 2){
														// Index 2 toggles difficulty between 0 and 1 when
														// options came from the main menu. From the pause
														// menu it is the back entry and returns to state 1.
														if (menuItems==mainMenu){
															PlatformGame.difficulty++;
															if (PlatformGame.difficulty>1) PlatformGame.difficulty=0;
															mainOptionsMenu[2]=modeMsg[PlatformGame.difficulty];
														}else{
															selectedItemIndex=0;
															PlatformGame.gameState = 1;	
														}
													}else 	if (selectedItemIndex == 3) {
														// State 8 returns to the running level and state 5
														// to the menu. The three settings are then written
														// to record 1 of store "c", and any RecordStore
														// exception is ignored after the state has changed.
														selectedItemIndex = 0;
														if (PlatformGame.gameState==8) PlatformGame.gameState = 3;
														else PlatformGame.gameState = 1;
														try{
														RecordStore getStore = RecordStore.openRecordStore("c", true);
														byte[] buf = new byte[3];
														// These assignments compile without a cast, so
														// soundMode and difficulty are byte-typed fields.
														buf[0] = PlatformGame.soundMode;
														if (PlatformGame.vibraOn) buf[1] = (byte) 1; else buf[1]=(byte)0;
														buf[2] = PlatformGame.difficulty;
														getStore.setRecord(1, buf, 0, buf.length);
														getStore.closeRecordStore();
														getStore = null;
													}
													catch (Exception exception) {
													}
													}
											}
										}
									}
								} else {
									if (PlatformGame.gameState == 6 || PlatformGame.gameState == 7) {
										if (drawFrame) {
											cg.setColor(0x010a3e);
											cg.fillRect(0, 0, 255, 255);
											cg.drawImage(MenuScreen.tileImage, 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
											cg.drawImage(MenuScreen.tileImage, MenuScreen.tileImage.getWidth(), canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
											cg.setColor(0xbfeefc);
											cg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
											cg.drawString(scoreMsg,canvasWidth>>1 ,5, Graphics.TOP | Graphics.HCENTER);
											coinIcon.draw(18,25);
											// Each line shows a collected count against the level
											// maximum kept by ViewManager.
											cg.drawString("x "+GameLevel.coins+"/"+ViewManager.maxCoins,37,25,Graphics.LEFT | Graphics.TOP);
											keyIcon.draw(17,48);
											cg.drawString("x "+GameLevel.keys+"/"+ViewManager.maxKeys,37,51,Graphics.LEFT | Graphics.TOP);
											redKeyIcon.draw(15,75);
											DecorSprites.overlay.draw(20,70);
											cg.drawString("x "+GameLevel.hearts+"/"+ViewManager.maxHearts,37,76,Graphics.LEFT | Graphics.TOP);
											heartIcon.draw(15,102);
											cg.drawString("x "+GameLevel.stars+"/"+ViewManager.maxStars,37,105,Graphics.LEFT | Graphics.TOP);
											bombIcon.draw(110,22);
											cg.drawString("x "+GameLevel.bombs+"/"+ViewManager.maxBombs,130,25,Graphics.LEFT | Graphics.TOP);
											ringIcon.draw(110,48);
											cg.drawString("x "+GameLevel.rings+"/"+ViewManager.maxRings,130,50,Graphics.LEFT | Graphics.TOP);
											shieldIcon.draw(110,75);
											cg.drawString("x "+GameLevel.shields+"/"+ViewManager.maxShields,130,77,Graphics.LEFT | Graphics.TOP);
											
											
											if (++flashTimer < 10) {
												cg.setColor(0xf1908e);
											} else {
												cg.setColor(0xbfeefc);
												if (flashTimer > 20) {
													flashTimer = 0;
												}
											}
											cg.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
											// State 7 asks for fire. State 6 labels the soft keys
											// Save and Next.
											if (PlatformGame.gameState == 7) {
												cg.drawString(continueMsg, canvasWidth >> 1, canvasHeight, Graphics.BOTTOM | Graphics.HCENTER);
											}else{
												cg.drawString(saveMsg, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
												cg.drawString(nextMsg, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
											}
											Renderer.flush();
										}
										drawFrame = !drawFrame;
										if (PlatformGame.softLeft || PlatformGame.softRight || PlatformGame.keyFire) {
											// left soft key on the level score screen saves the progress
											if (PlatformGame.softLeft && PlatformGame.gameState == 6) {
												try {
													RecordStore getStore = RecordStore.openRecordStore("save", true);
													byte[] buf = new byte[6];
													// A zero-filled record is added on the first save so
													// that record 1 exists for setRecord.
													if (getStore.getNumRecords() == 0) {
														getStore.addRecord(buf, 0, buf.length);
													}
													// Save layout: [levelNumber, stage, stageScore/100,
													// score high byte, score low byte, state]. Score
													// keeps only its low 16 bits. For example, 1000 =
													// 0x03E8 is stored as 3 and 0xE8.
													buf[0] = (byte) PlatformGame.levelNumber;
													buf[1] = (byte) GameLevel.stage;
													buf[2] = (byte) (GameLevel.stageScore / 100);
													buf[3] = (byte) ((GameLevel.score & 0xFF00) >> 8);
													buf[4] = (byte) (GameLevel.score & 0xFF);
													buf[5] = (byte) GameLevel.state;
													getStore.setRecord(1, buf, 0, buf.length);
													getStore.closeRecordStore();
													getStore = null;
												}
												catch (Exception exception) {
												}
											}
											// Flags are cleared before the state change so the
											// press does not carry into the next screen.
											PlatformGame.softLeft = false;
											PlatformGame.softRight = false;
											PlatformGame.keyFire = false;
											// State 6 loads the next level. State 7 starts a new
											// game from the main menu.
											if (PlatformGame.gameState == 6) PlatformGame.loadNextLevel(); else PlatformGame.newGame();
										}
									}
								}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every press goes through handleKey with pressed set to true.
	 */
	protected void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}
	
	/**
	 * Any release clears every flag, not only the one for the released key. Releasing fire while
	 * holding left, for example, also clears keyLeft.
	 */
	protected void keyReleased(int keyCode) {
		PlatformGame.softRight=false;
		PlatformGame.softLeft=false;
		PlatformGame.keyFire=false;
		PlatformGame.keyDown=false;
		PlatformGame.key9=false;
		PlatformGame.key7=false;
		PlatformGame.key3=false;
		PlatformGame.key1=false;
		PlatformGame.keyRight=false;
		PlatformGame.keyLeft=false;
		PlatformGame.keyUp=false;
	}
	
	/**
	 * Soft keys are matched by their FullCanvas codes first. Pound or the left soft key may pause
	 * the game. Outside help, the right soft key is rewritten to KEY_NUM5 so it also sets keyFire.
	 * Then both game actions and number keys set direction and fire flags.
	 */
	protected void handleKey(int keyCode, boolean pressed) {
		int action=0;
				
		if (keyCode == FullCanvas.KEY_SOFTKEY1) PlatformGame.softLeft=pressed;
		if (keyCode == FullCanvas.KEY_SOFTKEY2) PlatformGame.softRight=pressed; 
		// Pound or the left soft key pauses a running level, on press only, unless GameLevel.state is
		// 255. The return keeps the key from also setting other flags.
		if (((keyCode == Canvas.KEY_POUND)||(keyCode == FullCanvas.KEY_SOFTKEY1)) && PlatformGame.gameState==3){
			// pause the running level unless it is in state 255
			if (GameLevel.state!=255&&pressed)
				{drawFrame=true;
				menuItems=pauseMenu;
				PlatformGame.gameState = 1;
				return;
				}
		}else if (PlatformGame.softRight) {
			// right soft key acts as fire outside the help screen
			if (PlatformGame.gameState!=9)
				keyCode = Canvas.KEY_NUM5;
		}
		
		// Even if getGameAction does not map the rewritten KEY_NUM5 to FIRE, the keyCode test
		// below still sets keyFire.
		action = getGameAction(keyCode);

		if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) PlatformGame.keyUp = pressed;
		if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) PlatformGame.keyLeft = pressed;
		if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) PlatformGame.keyRight = pressed;
		
		if (keyCode == Canvas.KEY_NUM1) PlatformGame.key1 = pressed;
		if (keyCode == Canvas.KEY_NUM3) PlatformGame.key3 = pressed;
		if (keyCode == Canvas.KEY_NUM7) PlatformGame.key7 = pressed;
		if (keyCode == Canvas.KEY_NUM9) PlatformGame.key9 = pressed;
		
		if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) PlatformGame.keyDown=pressed;
		if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) PlatformGame.keyFire=pressed;
	}
	
	/**
	 * Sets the colour and font on PlatformGame.graphics, so it is usable only while paint has a
	 * Graphics published.
	 */
	public static void setHighlight(final boolean highlighted) {
		if (highlighted) {
			PlatformGame.graphics.setColor(0xf1908e);
			PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		} else {
			PlatformGame.graphics.setColor(0xbfeefc);
			PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}
	}
	
	
	/**
	 * newGame runs first, and the saved fields are then written over that fresh state. An empty
	 * store leaves a plain new game. Any exception skips loadNextLevel.
	 */
	public static void loadGame() {
		PlatformGame.newGame();
		try {
			RecordStore getStore = RecordStore.openRecordStore("save", true);
			if (getStore.getNumRecords() == 0) {
				PlatformGame.newGame();
			} else {
				// Record 1 is the six-byte record written by the score screen's save path.
				final byte[] buf = getStore.getRecord(1);
				PlatformGame.levelNumber = buf[0];
				GameLevel.setStage(buf[1]);
				// buf[2] is read back signed, so only stored values 0..127 round-trip. For
				// example, 25 becomes 2500, and a saved stageScore of 2550 comes back as 2500.
				GameLevel.stageScore = buf[2] * 100;
				GameLevel.flashTimer = 1;				
				GameLevel.state = buf[5];
				int h = 0;
				int l = 0;
				// score is stored as two unsigned bytes
				if (buf[3] >= 0) h = buf[3]; else h = buf[3] + 256;
				if (buf[4] >= 0) l = buf[4]; else l = buf[4] + 256;
				// Example: stored bytes 3 and -24 give h = 3 and l = -24 + 256 = 232, so the score
				// is 3*256 + 232 = 1000.
				GameLevel.score = (h << 8) + l;
			}
			getStore.closeRecordStore();
			getStore = null;
			// The next level is loaded after the store is closed, using the restored levelNumber.
			PlatformGame.loadNextLevel();
			System.gc();
		}
		catch (Exception exception) {
		}
	}
	
	/**
	 * drawFrame is set so the first help paint draws at once. The resource is read as a series of
	 * DataInputStream.readUTF strings joined with newlines. readUTF never returns null, so the
	 * loop ends on EOFException.
	 */
	public static void showHelp(){
		drawFrame = true;
		PlatformGame.gameState = 9;
		try{
			final DataInputStream dis = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/P/res/help"));
			String newLine; 
			
			helpText=""; 
			newLine = "";
			try{
			while((newLine=dis.readUTF())!=null)
				helpText = helpText+ newLine+"\n";				
			} catch (EOFException eof){
			}			
			dis.close();
		}catch (Exception exc){
		}
	
		
		PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// The bottom row is reserved in the medium font, the font paint uses for the soft-key
		// labels. For example, a medium height of 16 gives helpTextBottom 112.
		helpTextBottom = canvasHeight-PlatformGame.graphics.getFont().getHeight(); 
		PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Line width in characters is estimated from the small-font width of the text's third
		// character, so helpText needs at least three characters. A width of 5 gives (128-5)/5 =
		// 24.
		helpCharsPerLine= (canvasWidth-5)/PlatformGame.graphics.getFont().charWidth(helpText.charAt(2));
		helpTextTop = PlatformGame.graphics.getFont().getHeight()+5;	
		helpLineHeight = PlatformGame.graphics.getFont().getHeight() + 3;
		// For example, bottom 112, small height 12, top 17 and line height 15 give (112-17)/15 = 6
		// lines per page.
		helpLinesPerPage = (helpTextBottom-helpTextTop )/helpLineHeight;
		helpScrollTop = 0;
		// Capacity is fixed at 100 wrapped lines.
		helpLines = new String[100];

		// wrap the help text into lines of at most helpCharsPerLine characters,
		// breaking at the last space where possible
		int ls = 0;
		int start = 0;
		int le = 0 ;
		int lsp = 0 ;
		int lCnt = 0;
		// ls marks the current line start, lsp the last space seen and le the end index of a
		// finished line, where 0 means none is pending. An over-long line breaks after the last
		// space if one lies past ls+1, otherwise hard at helpCharsPerLine. An empty line only
		// advances lCnt and leaves a null slot.
		for ( int i = 0 ; i < helpText.length() ; i++ ) {	
			if ( (helpText.charAt(i) == '\n')&&((i-ls)>helpCharsPerLine)){
				if ( ls < lsp-1 ) {
					le = lsp -1;
					start = ls;
					ls = lsp+1;
				} else {
					le = ls+helpCharsPerLine-1;
					start = ls;
					ls += helpCharsPerLine;
				}
				// After a forced break at a newline, scanning resumes just after the new line
				// start, so the rest of the line is measured again.
				i=ls;
			} else if ( (helpText.charAt(i) == '\n')){
				if (ls!=i){	
					le = i-1;
					start = ls;
				}else{
					lCnt++;
				}
				ls = i+1;
			} else if ( (helpText.charAt(i) == ' ')&&((i-ls)>helpCharsPerLine)){
				if ( ls < lsp-1 ) {
					le = lsp -1;
					start = ls;
					ls = lsp+1;
				} else {
					le = ls+helpCharsPerLine-1;
					start = ls;
					ls += helpCharsPerLine;
				}
			}else if(helpText.charAt(i) == ' '){
						lsp = i;
					
			}
			// Example with 10 characters per line and "aaaa bbbb cccc\n": the newline at 14 is 14
			// past ls 0, so the break goes before the space at 9, giving "aaaa bbbb" (0..8). ls
			// becomes 10, and the same newline then yields "cccc" (10..13).
			if (le!=0){
				helpLines[lCnt] = helpText.substring( start,le+1);
				lCnt++;
				le = 0;
			}
		}
		// The count includes the null blank-line slots, and paint skips them.
		helpLineCount = lCnt;
	}
	/**
	 * Layout fields are filled by showHelp and read by the state 9 branch of paint.
	 */
	public static String[] helpLines;
	public static int helpLinesPerPage;
	public static int helpCharsPerLine;
	public static int helpLineCount;
	public static int helpLineHeight;
	public static int helpTextTop;
	public static int helpTextBottom;
	/**
	 * Index of the first visible help line, always moved by whole pages.
	 */
	public static int helpScrollTop;
}
