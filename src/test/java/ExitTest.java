import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Runs on the game's own loop thread, as the player's keys reach it. */
public class ExitTest {
    /**
     * Polls the state for up to 6 s, since the loop thread runs on its own time.
     */
    private static void waitFor(CannonGame game, int state) throws InterruptedException {
        for (int i = 0; i < 300 && game.state != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, game.state);
    }

    /**
     * Holds and releases for 200 ms each, long enough for the loop to read the key down and then
     * up.
     */
    private static void press(CannonGame game, int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(200);
        game.keyReleased(keyCode);
        Thread.sleep(200);
    }

    @Test
    public void exitReleasesTheMusicEndsTheLoopAndDestroysTheMIDlet() throws Exception {
        CannonGame game = GameDriver.boot(false);
        waitFor(game, 1);
        // The loop has run the logos by now, so its thread is found by its stack.
        Thread loop = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("GameLoopCanvas") && frame.getMethodName().equals("run")) {
                    loop = thread;
                }
            }
        }
        // Answers the music question yes, as toMenu(true) does.
        press(game, GameDriver.SOFT_RIGHT);
        waitFor(game, 2);
        // The loop leaves the music question only after the player starts; a key pressed before
        // that is cleared by the question's own frame.
        for (int i = 0; i < 500 && (game.sound.player == null || game.sound.player.getState() != Player.STARTED); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // From entry 0, LEFT wraps to entry 4, exit.
        press(game, GameDriver.LEFT);
        assertEquals(4, game.menuCursor);
        press(game, GameDriver.SELECT);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(game.sound.player);
        // The MIDlet is destroyed: MicroEmulator no longer holds it as the current one.
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() == Main.instance);
    }
}
