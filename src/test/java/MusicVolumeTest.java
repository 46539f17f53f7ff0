/*
 * Answers the music question yes, then changes the volume in 10-step presses on the menu's volume
 * screen and in the pause menu, checking the stored and applied level, which stay within 0 to 100.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicVolumeTest {
    /** The level MusicPlayer last gave the player's VolumeControl (MicroEmulator's ignores it). */
    private static int level(CannonGame game) {
        return game.sound.volume;
    }

    @Test
    public void yesPlaysTheMusicAtTheVolumeAndBothVolumeScreensChangeItByTen() throws Exception {
        CannonGame game = GameDriver.boot();
        GameDriver.toMenu(true);
        assertEquals(Player.STARTED, game.sound.player.getState());
        assertEquals(100, level(game));

        // Menu entry 2 opens the volume screen, state 8.
        GameDriver.toMapSelection(2);
        assertEquals("volume screen", 8, game.state);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(90, game.volume);
        assertEquals(90, level(game));
        assertEquals("ninth bar filled", 9232640, GameDriver.pixel(123, 70));
        assertEquals("tenth bar empty", 16197, GameDriver.pixel(133, 60));
        // Two presses from 90 stop at 100.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(100, game.volume);
        for (int i = 0; i < 11; i++) {
            GameDriver.press(GameDriver.LEFT);
        }
        assertEquals(0, game.volume);
        assertEquals(0, level(game));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(2, game.state);

        GameDriver.startStage(0);
        // Pause, down twice to the volume entry: sub-state 13, where RIGHT takes the level from 0
        // to 10.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(13, CannonGame.subState);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(10, level(game));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals("back in the pause menu", 7, CannonGame.subState);
    }
}
