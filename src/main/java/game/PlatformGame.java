/*
 * Runs the game as a MIDlet: the constructor builds the MenuScreen canvas and the game thread and
 * replaces default texts with application properties, and startApp shows the canvas and starts
 * that thread. run reads saved settings, loads the background image, intro music and shared
 * resources, then updates and repaints about every 30 ms until quit or destroyApp clears
 * gameThread. newGame and loadNextLevel reset the shared static state through clearState and step
 * gameState, which updateFrame and drawLevel check before touching a level. Sound effects and
 * level music play only in sound mode 1, while the looping intro track starts only in mode 0.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PlatformGame extends MIDlet implements Runnable {

    public static Graphics graphics;
    public static boolean keyLeft = false, keyRight = false, keyUp = false, softLeft = false, vibraOn = false,
            softRight = false, key1 = false, keyFire = false, keyDown = false, key3 = false,
            key7 = false, key9;
    /**
     * gameState is -1 until run() starts, 0 while resources load, 1 after loading or newGame,
     * and 3 once a level is running. Frames only advance in state 3.
     */
    public static int tick, levelNumber, gameState = -1;
    /**
     * Index into MenuScreen.soundMsg, read from byte 0 of the settings record.
     */
    public static byte soundMode;
    /**
     * Index into MenuScreen.modeMsg, read from byte 2 of the settings record.
     */
    public static byte difficulty;
    public static PlatformGame instance;
    public static MenuScreen canvas;
    public static Thread gameThread;
    /**
     * Current level track; playMusic closes it before opening the next one.
     */
    public static Player musicPlayer;
    /**
     * Looping intro track, kept apart from musicPlayer and closed only when run ends.
     */
    public static Player introPlayer;
    public static Animation titleSprite, menuSprite;

    public static final void newGame() {
        clearState();
        gameState = 1;
        levelNumber = 0;
        MenuScreen.selectedItemIndex = 0;
        GameLevel.flashTimer = 0;
        GameLevel.setStage(0);
        GameLevel.score = 0;
        MenuScreen.drawFrame = true;
        GameLevel.stageScore = 200;
        // Puts the player box at minus its own size, up and left of the origin.
        GameLevel.playerBox.set(-GameLevel.playerWidth, -GameLevel.playerHeight, GameLevel.playerWidth, GameLevel.playerHeight);
        // Shows the main menu entries with the main options submenu selected.
        MenuScreen.menuItems = MenuScreen.mainMenu;
        MenuScreen.selectedMenu = MenuScreen.mainOptionsMenu;
    }

    public static void loadNextLevel() {
        clearState();
        MenuScreen.drawFrame = true;
        // State 2 holds while the level is built, so updateFrame and drawLevel skip it until state
        // 3 is set below.
        gameState = 2;
        // Collects what clearState released before the new level allocates its data.
        System.gc();
        // Pre-increment: after newGame sets levelNumber to 0, the first call loads level 1.
        new LevelLoader(++levelNumber);
        // A fresh object list for the level; clearState only empties the old one.
        ViewManager.objects = new Vector<>(5);
        // The camera is placed at the offset and y currently held by ViewManager.
        Camera.setPosition(ViewManager.cameraOffsetX, ViewManager.cameraY);

        System.gc();
        gameState = 3;
        // Does nothing unless sound mode is 1.
        playMusic("intro");

    }

    public static final void drawLevel() {

        if (gameState == 3) {

            // Background first, so the HUD is painted over it.
            ViewManager.drawBackground();

            GameLevel.drawHud();
        }

    }

    public static DirectGraphics directGraphics;

    public PlatformGame() {
        System.gc();
        canvas = new MenuScreen();
        // The canvas size is read once here and kept in static fields.
        MenuScreen.canvasWidth = canvas.getWidth();
        MenuScreen.canvasHeight = canvas.getHeight();
        gameThread = new Thread(this);
        // instance must be set before the getProperty calls below, which go through it.
        instance = this;

        String buffer;

        // menu entries double as application property keys for localized text
        for (int i = 0; i < MenuScreen.mainMenu.length; i++) {
            if ((buffer = getProperty(MenuScreen.mainMenu[i])) != null) {
                MenuScreen.mainMenu[i] = buffer;
            }
        }

        // Runs after the loop, so this property overrides whatever mainMenu[1] got from its own
        // key.
        if ((buffer = getProperty("ContinueGame")) != null) {
            MenuScreen.mainMenu[1] = buffer;
        }

        for (int i = 0; i < MenuScreen.pauseMenu.length; i++) {
            if ((buffer = getProperty(MenuScreen.pauseMenu[i])) != null) {
                MenuScreen.pauseMenu[i] = buffer;
            }
        }

        if ((buffer = getProperty("LoadingLevel")) != null) {
            MenuScreen.loadingMsg[0] = buffer;
        }

        if ((buffer = getProperty("Level")) != null) {
            MenuScreen.loadingMsg[1] = buffer;
        }

        if ((buffer = getProperty("SoundCHRISTMAS")) != null) {
            MenuScreen.soundMsg[0] = buffer;
        }

        if ((buffer = getProperty("SoundEFFECTS")) != null) {
            MenuScreen.soundMsg[1] = buffer;
        }

        if ((buffer = getProperty("SoundOFF")) != null) {
            MenuScreen.soundMsg[2] = buffer;
        }

        if ((buffer = getProperty("VibraON")) != null) {
            MenuScreen.vibraMsg[0] = buffer;
        }

        if ((buffer = getProperty("VibraOFF")) != null) {
            MenuScreen.vibraMsg[1] = buffer;
        }

        if ((buffer = getProperty("ModeNORMAL")) != null) {
            MenuScreen.modeMsg[0] = buffer;
        }

        if ((buffer = getProperty("ModeHARD")) != null) {
            MenuScreen.modeMsg[1] = buffer;
        }

        if ((buffer = getProperty("Back")) != null) {
            MenuScreen.backMsg = buffer;
        }

        if ((buffer = getProperty("Score")) != null) {
            MenuScreen.scoreMsg = buffer;
        }

        if ((buffer = getProperty("GameOver")) != null) {
            MenuScreen.gameOverMsg = buffer;
        }

        if ((buffer = getProperty("FireToContinue")) != null) {
            MenuScreen.continueMsg = buffer;
        }

        // okMsg's current text is its own lookup key, like the menu entries.
        if ((buffer = getProperty(MenuScreen.okMsg)) != null) {
            MenuScreen.okMsg = buffer;
        }

        if ((buffer = getProperty("Save")) != null) {
            MenuScreen.saveMsg = buffer;
        }

        if ((buffer = getProperty("Next")) != null) {
            MenuScreen.nextMsg = buffer;
        }

        if ((buffer = getProperty("MainMenu")) != null) {
            MenuScreen.mainOptionsMenu[3] = buffer;
        }

        if ((buffer = getProperty("BackToMenu")) != null) {
            MenuScreen.pauseOptionsMenu[2] = buffer;
        }

        if ((buffer = getProperty("Congratulations")) != null) {
            MenuScreen.congratsMsg = buffer;
        }

    }

    protected void destroyApp(boolean destroy) {
        // Clearing gameThread ends the loop in run, which then closes the intro player.
        gameThread = null;

        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        pauseGame();
        notifyPaused();
    }

    protected void startApp() {
        setScreen(canvas);
        // Called again when the phone resumes the game, with the thread already running.
        if (!gameThread.isAlive()) {
            gameThread.start();
        }
    }

    public void pauseGame() {

        notifyPaused();
    }

    public final void quit() {
        gameThread = null;
        setScreen(null);
        notifyDestroyed();
    }

    public static final void updateFrame() {

        if (gameState == 3) {

            // The view is updated before the player each frame.
            ViewManager.updateView();
            GameLevel.updatePlayer();
        }
    }

    public void run() {

        try {
            byte settings[];
            // Opens or creates the settings store; the first record added gets id 1, which
            // getRecord(1) reads back on later starts.
            RecordStore recordStore = RecordStore.openRecordStore("c", true);

            // settings record: [0] sound mode, [2] difficulty
            if (recordStore.getNumRecords() == 0) {

                // Defaults: sound mode 0 and difficulty 0.
                settings = new byte[]{0, 1, 0};
                recordStore.addRecord(settings, 0, settings.length);

            } else {
                settings = recordStore.getRecord(1);
            }

            soundMode = settings[0];
            difficulty = settings[2];
            // A stored sound mode outside 0 to 2 or a difficulty outside 0 to 1 throws here, and
            // the catch then skips the remaining steps, including the background image load.
            MenuScreen.mainOptionsMenu[0] = MenuScreen.soundMsg[soundMode];
            MenuScreen.pauseOptionsMenu[0] = MenuScreen.soundMsg[soundMode];

            // The vibration label always shows vibraMsg[1]; stored byte 1 is not read.
            MenuScreen.mainOptionsMenu[1] = MenuScreen.vibraMsg[1];
            MenuScreen.pauseOptionsMenu[1] = MenuScreen.vibraMsg[1];

            MenuScreen.mainOptionsMenu[2] = MenuScreen.modeMsg[difficulty];

            recordStore.closeRecordStore();
            settings = null;
            System.gc();
            MenuScreen.tileImage = Image.createImage("/P/res/bkground.png");
        } catch (Exception e) {
        }

        try {

            introPlayer = Manager.createPlayer(instance.getClass().getResourceAsStream("/P/res/xmas.mid"), "audio/midi");
            introPlayer.realize();
            // A loop count of -1 repeats the track until the player is stopped or closed.
            introPlayer.setLoopCount(-1);
            introPlayer.prefetch();

            // The intro plays only in mode 0, the mode labelled soundMsg[0].
            if (soundMode == 0) {
                introPlayer.start();
            }

        } catch (Exception e) {
        }

        gameState = 0;

        // Renderer and level resources load in state 0, before the frame loop starts.
        Renderer.init();
        LevelLoader.loadResources();

        gameState = 1;
        long timer = System.currentTimeMillis();

        // quit and destroyApp end the loop by clearing gameThread.
        while (gameThread != null) {
            updateFrame();
            canvas.repaint();
            // serviceRepaints waits for the pending paint to finish, so drawing time counts in the
            // frame.
            canvas.serviceRepaints();
            // A 10 ms frame sleeps 20 ms, and a frame of 30 ms or more does not sleep.
            long timeToSleep = Math.max(0, 30 - (System.currentTimeMillis() - timer));

            try {
                Thread.sleep(timeToSleep);
            } catch (InterruptedException e) {
            }

            // The timer restarts after the sleep, so the next measurement covers only update and
            // paint.
            timer = System.currentTimeMillis();
        }
        if (introPlayer != null) {
            introPlayer.close();
        }
    }

    public final void setScreen(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public final static void playSound(byte[] buffer) {
        if (soundMode == 1) {
            try {
                // Built from the given bytes and played once; any error, such as bad data, is
                // dropped.
                Sound sound = new Sound(buffer, 1);
                sound.play(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads /P/res/<name>.mid and plays it once, only in sound mode 1, closing the track played
     * before it. Any failure is silently ignored.
     */
    public final static void playMusic(String name) {

        if (soundMode == 1) {
            try {

                if (musicPlayer != null) {
                    // Only one level track is kept open at a time.
                    musicPlayer.close();
                }
                Player player = Manager.createPlayer(instance.getClass().getResourceAsStream("/P/res/" + name + ".mid"),
                        "audio/midi");
                musicPlayer = player;
                player.realize();
                player.start();
                System.gc();

            } catch (Exception e) {
            }
        }
    }

    public static final void clearState() {

        // gc runs before and after the clearing, so released level data can be reclaimed.
        System.gc();

        ViewManager.label = "";
        Grapple.active = false;
        Options.visible = false;

        if (ViewManager.objects != null) {
            ViewManager.objects.removeAllElements();
        }

        // The view rectangle and camera layer data are dropped, so the next level load has to set
        // them again.
        ViewManager.viewRect = null;
        Camera.scrollX = 0;
        Camera.scrollY = 0;
        Camera.scrollLimitX = 0;
        Camera.scrollLimitY = 0;
        Camera.layerData = null;
        Camera.layerImages = null;
        Camera.layerMap = null;
        Camera.layerTiles = null;
        Camera.layerBuffer = null;

        GameLevel.sprites = null;

        System.gc();
    }

    public static final void idle() {
    }

    public final static String getProperty(String key) {

        // Returns the JAD or manifest attribute for key, or null when it is absent, which leaves
        // the default text in place in the constructor.
        return instance.getAppProperty(key);
    }
}
