import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots the MIDlet in MicroEmulator's headless launcher, in this JVM, and then runs its game loop
 * frame by frame: onPrepare, onUpdate and paint, as GameLoopCanvas.run does.
 */
public final class GameDriver {
    public static final int SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

    public static CannonGame game;
    private static Graphics graphics;

    public static CannonGame boot() throws Exception {
        Thread launcher = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {
                        "--usesystemclassloader", "--rms", "memory", "--device", "stubs/device.xml", "Main" });
            }
        });
        launcher.setDaemon(true);
        launcher.start();
        long end = System.currentTimeMillis() + 30000;
        while ((Main.instance == null || Main.instance.screen == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        game = Main.instance.screen;
        // The game's own loop thread sleeps out this delay after its current frame, so from here
        // on only the test runs frames.
        GameLoopCanvas.frameDelayMs = 24L * 3600 * 1000;
        Thread.sleep(500);
        graphics = Image.createImage(176, 204).getGraphics();
        return game;
    }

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

    /** From the start to the main menu, music on or off. */
    public static void toMenu(boolean music) {
        for (int i = 0; i < 40 && game.state == 0; i++) {
            frame();
        }
        press(music ? SOFT_RIGHT : SOFT_LEFT);
    }

    /** From the main menu through entry 0 (new game) or 1 (continue) to its first screen. */
    public static void toMapSelection(int entry) {
        while (game.menuCursor != entry) {
            press(RIGHT);
        }
        press(SELECT);
        frames(20);
    }
}
