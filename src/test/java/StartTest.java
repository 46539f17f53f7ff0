/*
 * Boots the game, lets 25 frames of logos pass to the music question, answers no, and checks that
 * the main menu cursor wraps.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosPassToTheMusicQuestionAndTheMenuCyclesItsEntries() throws Exception {
        CannonGame game = GameDriver.boot();
        GameDriver.frames(25);
        assertEquals("music question", 1, game.state);

        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals("main menu", 2, game.state);
        assertEquals("no: the music starts muted", 0, game.volume);
        // Answering no still starts the player, only at volume 0.
        assertEquals(Player.STARTED, game.sound.player.getState());
        assertEquals(0, game.sound.volume);

        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, game.menuCursor);
        GameDriver.press(GameDriver.LEFT);
        // Starting from 1, two lefts give 0 and then wrap round to 4.
        GameDriver.press(GameDriver.LEFT);
        assertEquals("left wraps to the last entry", 4, game.menuCursor);
    }
}
