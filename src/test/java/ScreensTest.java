/*
 * Covers help, the rules screen and the pause menu through key presses on the shared game. Help
 * (menu entry 3) and the rules (`*`) page by listPageSize. The pause menu returns to the sub-state
 * it opened from, opens help, and quitting drops unsaved money. In the build phase `*` is sent
 * through the emulator's keypad, so the helper waits on getKeyMagnitude as the key crosses
 * threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/** Help, rules and the pause menu. */
public class ScreensTest {
    /**
     * `*` as MicroEmulator's window sends Shift+8 when Shift is let go first: pressed as '*',
     * released as '8'. One frame reads it in between.
     */
    private static void starFromTheWindow(CannonGame game) throws InterruptedException {
        J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        keypad.buttonPressed(null, '*');
        // The keypad press arrives on the emulator's thread, so this polls until the game sees the
        // star held.
        for (int i = 0; i < 100 && game.getKeyMagnitude() != '*'; i++) {
            Thread.sleep(10);
        }
        // The frame runs while the star is held, before the release arrives as '8'.
        GameDriver.frame();
        keypad.buttonReleased(null, '8');
        for (int i = 0; i < 100 && game.getKeyMagnitude() != 0; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void helpWrapsTheIntroductionAndPagesWithUpAndDown() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.toMapSelection(3);
        assertEquals(5, game.state);
        assertTrue(game.textLines.size() > game.listPageSize);
        for (int i = 0; i < game.textLines.size(); i++) {
            // Each wrapped line, plus a 5 px margin, must fit the 176 px screen.
            assertTrue("fits the screen", 5 + game.smallFont.stringWidth((String) game.textLines.elementAt(i)) <= 176);
        }
        GameDriver.press(GameDriver.DOWN);
        assertEquals(game.listPageSize, game.listScroll);
        GameDriver.press(GameDriver.UP);
        assertEquals(0, game.listScroll);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(2, game.state);
    }

    @Test
    public void starShowsTheRulesFromTheBuildPhaseAndTheBattleAndGoesBack() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.startStage(0);
        starFromTheWindow(game);
        assertEquals(12, CannonGame.subState);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(game.listPageSize, game.listScroll);
        starFromTheWindow(game);
        assertEquals(3, CannonGame.subState);

        GameDriver.buildTower();
        GameDriver.placeTower(2, 0);
        GameDriver.press('*');
        assertEquals(12, CannonGame.subState);
        GameDriver.frames(5);
        GameDriver.press('*');
        assertEquals(5, CannonGame.subState);
    }

    @Test
    public void pauseContinuesWhereItOpenedShowsHelpAndQuitsWithoutTheMoney() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.toMapSelection(1);
        // SOFT_RIGHT opens pause from map selection; SELECT continues back to it.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(7, CannonGame.subState);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("map selection", 1, CannonGame.subState);

        GameDriver.press(GameDriver.SELECT);
        GameDriver.frames(102);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, CannonGame.subState);
        GameDriver.buildTower();
        // SOFT_RIGHT then SELECT leaves the game in placement.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("placement", 4, CannonGame.subState);
        GameDriver.placeTower(2, 0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("help", 8, CannonGame.subState);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(7, CannonGame.subState);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("battle", 5, CannonGame.subState);

        // Quitting to the menu drops the unsaved 500.
        game.money = 500;
        GameDriver.quitToMenu();
        assertEquals(2, game.state);
        assertEquals(0, game.money);
    }
}
