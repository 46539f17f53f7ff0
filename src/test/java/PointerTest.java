/*
 * Checks the battle pointer and time stop. The first test clears wave one with the cheat, places a
 * second tower at the start cell, then lifts the first, drops it onto the second, which is lifted
 * in turn, and carries that one back to x 40. The second gives time stop a level, then checks that
 * enemies and spawning freeze for 200 frames and that a second use does nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PointerTest {
    @Test
    public void thePointerShowsAPicksUpMovesAndSwapsTowers() throws Exception {
        CannonGame game = GameDriver.menu();
        game.skillLevels[3][0] = 0;
        GameDriver.startStage(0);
        GameDriver.buildTower();
        GameDriver.placeTower(2, 0);
        // The cheat leaves every enemy at one hp, so the wave ends quickly.
        GameDriver.type("713131");
        for (int i = 0; i < 3000 && CannonGame.subState == 5; i++) {
            GameDriver.frame();
        }
        Tower second = GameDriver.buildTower();
        GameDriver.placeTower(0, 0);
        assertEquals(5, CannonGame.subState);
        Tower first = game.towers[0];

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.frame();
        assertTrue("over the first tower", game.towerHovered);
        assertSame(first, game.selectedTower);
        GameDriver.press('0');
        assertFalse("hp bars hidden", game.healthBarVisible);

        // Lifting the tower frees its cell, back to 16.
        GameDriver.press(GameDriver.SELECT);
        assertTrue(game.movingTower);
        assertEquals(16, TileMap.blockMap[13 * TileMap.cols + 2]);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("dropped on the second tower", 2, first.state);
        assertEquals(0, first.posX);
        assertSame("which is lifted in turn", second, game.selectedTower);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.frames(14);
        assertFalse(game.movingTower);
        assertEquals(2, second.state);
        assertEquals(40, second.posX);
        assertEquals(32, TileMap.blockMap[13 * TileMap.cols + 2]);
    }

    @Test
    public void poundStopsTimeFor200FramesOnceAStage() throws Exception {
        CannonGame game = GameDriver.menu();
        game.skillLevels[4][0] = 1;
        GameDriver.startStage(0);
        GameDriver.buildTower();
        GameDriver.placeTower(5, 0);
        GameDriver.frames(30);
        Enemy enemy = game.activeEnemies[0];
        // Time stop freezes both the enemy's posY and the spawning for 198 frames; two more frames
        // end it.
        GameDriver.press('#');
        assertTrue(CannonGame.timeStopped);
        int y = enemy.posY;
        int spawned = game.spawnIndex;
        GameDriver.frames(198);
        assertEquals(y, enemy.posY);
        assertEquals(spawned, game.spawnIndex);
        GameDriver.frames(2);
        assertFalse(CannonGame.timeStopped);
        GameDriver.frames(2);
        assertTrue(enemy.posY < y);
        // A second press in the same stage has no effect.
        GameDriver.press('#');
        assertFalse("once a stage", CannonGame.timeStopped);
    }
}
