import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Runs on the game's own loop thread, as the player's keys reach it. */
public class ExitTest {
    private static void waitFor(CannonGame game, int state) throws InterruptedException {
        for (int i = 0; i < 300 && game.state != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, game.state);
    }

    private static void press(CannonGame game, int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(200);
        game.keyReleased(keyCode);
        Thread.sleep(200);
    }

    @Test
    public void exitReleasesTheMusicEndsTheLoopAndDestroysTheMIDlet() throws Exception {
        CannonGame game = GameDriver.boot(false);
        Thread loop = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("GameLoopCanvas") && frame.getMethodName().equals("run")) {
                    loop = thread;
                }
            }
        }
        waitFor(game, 1);
        press(game, GameDriver.SOFT_RIGHT);
        waitFor(game, 2);
        press(game, GameDriver.LEFT);
        assertEquals(4, game.menuCursor);
        press(game, GameDriver.SELECT);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(game.sound.player);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == Main.instance);
    }
}
