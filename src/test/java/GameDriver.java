import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots the MIDlet in MicroEmulator's headless launcher, in this JVM, and then runs its game loop
 * frame by frame: onPrepare, onUpdate and paint, as GameLoopCanvas.run does.
 */
public final class GameDriver {
    /**
     * Key codes as the game receives them; digit, star and pound keys are passed as their own
     * characters.
     */
    public static final int SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

    /**
     * One game for the whole JVM, shared by every test class.
     */
    public static CannonGame game;
    private static Graphics graphics;

    public static CannonGame boot() throws Exception {
        return boot(true);
    }

    /** Boots the MIDlet; with frameByFrame the test runs every frame after the boot. */
    public static CannonGame boot(boolean frameByFrame) throws Exception {
        // Only the first call boots; later calls return that game as it is, whatever frameByFrame
        // asks.
        if (game != null) {
            return game;
        }
        Thread launcher = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {
                        "--usesystemclassloader", "--rms", "memory", "--device", "stubs/device.xml", "Main" });
            }
        });
        // A daemon, so the emulator's thread does not keep the JVM alive after the tests.
        launcher.setDaemon(true);
        launcher.start();
        // Waits up to 30 s for the MIDlet and its screen.
        long end = System.currentTimeMillis() + 30000;
        while ((Main.instance == null || Main.instance.screen == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        game = Main.instance.screen;
        if (!frameByFrame) {
            return game;
        }
        // The game's own loop thread sleeps out this delay after its current frame, so from here
        // on only the test runs frames.
        GameLoopCanvas.frameDelayMs = 24L * 3600 * 1000;
        // Time for the loop thread to finish its frame and reach that sleep.
        Thread.sleep(500);
        // The same screen size that pixel paints at.
        graphics = Image.createImage(176, 204).getGraphics();
        return game;
    }

    /**
     * The same order as GameLoopCanvas.run, so tests see the state after an update and its paint.
     */
    public static void frame() {
        game.onPrepare();
        game.onUpdate();
        game.paint(graphics);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Holds the key for one frame, then releases it. */
    public static void press(int keyCode) {
        game.keyPressed(keyCode);
        frame();
        game.keyReleased(keyCode);
    }

    /** Boots the MIDlet and answers the music question, or comes back from a stage to the menu. */
    public static CannonGame menu() throws Exception {
        // State 4 is a running stage, which is left through the pause menu.
        if (game == null) {
            boot();
            toMenu(false);
        } else if (game.state == 4) {
            quitToMenu();
        }
        return game;
    }

    /** Presses the digit, star and pound keys of the text one after another. */
    public static void type(String keys) {
        for (char key : keys.toCharArray()) {
            press(key);
        }
    }

    /** From the start to the main menu, music on or off. */
    public static void toMenu(boolean music) {
        // At most 40 frames for the start screens to reach the music question.
        for (int i = 0; i < 40 && game.state == 0; i++) {
            frame();
        }
        press(music ? SOFT_RIGHT : SOFT_LEFT);
    }

    /** From the main menu through entry 0 (new game) or 1 (continue) to its first screen. */
    public static void toMapSelection(int entry) {
        // The main menu wraps, so five RIGHTs reach any entry.
        for (int i = 0; i < 5 && game.menuCursor != entry; i++) {
            press(RIGHT);
        }
        press(SELECT);
        frames(20);
    }

    /** From the main menu (Continue) to the build phase of a stage, opening its map first. */
    public static void startStage(int stage) {
        toMapSelection(1);
        // Storing the stage's index opens its map.
        game.stageUnlocks[stage] = (byte) stage;
        // LEFT passes over the shop and the open maps, and seven presses cover them.
        for (int i = 0; i < 7 && game.mapCursor != stage; i++) {
            press(LEFT);
        }
        press(SELECT);
        // 100 frames for the stage to open into the build phase.
        frames(100);
    }

    /** Builds the tower of the dealt hand, replacing nothing, and goes on to placement. */
    public static Tower buildTower() {
        frames(2);
        // With nothing marked, SOFT_LEFT keeps the hand and builds; SELECT after the animation
        // goes on to placement.
        press(SOFT_LEFT);
        frames(10);
        press(SELECT);
        return game.towers[CannonGame.currentTowerIndex];
    }

    /** Places the new tower at the cell it stands on plus the given steps, and starts the wave. */
    public static void placeTower(int right, int down) {
        for (int i = 0; i < right; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < down; i++) {
            press(DOWN);
        }
        press(SELECT);
        // After 8 frames of building the battle runs.
        frames(8);
    }

    /** Pause menu, quit, back at the main menu. */
    public static void quitToMenu() {
        // While the new tower's name shows, the first key goes on to placement.
        for (int i = 0; i < 2 && CannonGame.subState != 7; i++) {
            press(SOFT_RIGHT);
        }
        // In the pause menu one step down is help, two is volume and three is quit.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** The colour at (x, y) of the screen as the game paints it now. */
    public static int pixel(int x, int y) {
        // A fresh image each time, so nothing from an earlier paint remains.
        Image screen = Image.createImage(176, 204);
        game.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }
}
