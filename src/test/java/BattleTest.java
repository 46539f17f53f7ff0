/*
 * Plays stage 0 through key presses on the shared game. The first test moves the new tower,
 * scrolls the map, is refused on the path and builds beside it, then runs frames until the wave
 * ends. The second types the seven-then-131313 cheat mid-battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    /** The colour painted near the bottom-left corner of the tower's cell, beside its picture. */
    private static int cellColour(Tower tower) {
        // Tower positions are map coordinates, so the map's offset is added to reach the screen
        // pixel inside the cell.
        return GameDriver.pixel(tower.posX + CannonGame.map.offsetX + 1, tower.posY + CannonGame.map.offsetY + 20);
    }

    @Test
    public void theTowerMovesAndScrollsIsRefusedOnRedAndBuiltOnGreenThenTheWaveIsFoughtOut() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.startStage(0);
        Tower tower = GameDriver.buildTower();
        assertEquals("placement", 4, CannonGame.subState);
        assertEquals(0, tower.posX);
        assertEquals(390, tower.posY);

        // Each press moves the tower 20 px: six presses reach x 120, and the map has scrolled 20
        // px by then.
        for (int i = 0; i < 6; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals(120, tower.posX);
        assertEquals("past the middle third the map scrolls", -20, CannonGame.map.offsetX);
        for (int i = 0; i < 5; i++) {
            GameDriver.press(GameDriver.LEFT);
        }
        assertEquals(0, CannonGame.map.offsetX);
        assertEquals("on the path", 20, tower.posX);
        GameDriver.press(GameDriver.SELECT);
        assertFalse(tower.canBuild);
        assertEquals("refused", 0, tower.state);
        assertEquals("red", 0xFF0000, cellColour(tower));

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.frame();
        assertEquals("green", 0x00FF00, cellColour(tower));
        GameDriver.press(GameDriver.SELECT);
        assertEquals("building", 1, tower.state);
        // The cell at row 13, column 2 of blockMap turns to 32 once building starts there.
        assertEquals(32, TileMap.blockMap[13 * TileMap.cols + 2]);
        GameDriver.frames(8);
        assertEquals("battle", 5, CannonGame.subState);
        assertEquals(20, game.waveSize);

        boolean hit = false;
        boolean fired = false;
        for (int i = 0; i < 3000 && CannonGame.subState == 5; i++) {
            GameDriver.frame();
            fired |= tower.bullets[0] != null;
            for (int e = 0; e < 20; e++) {
                Enemy enemy = game.activeEnemies[e];
                hit |= enemy != null && enemy.hp < enemy.maxHp;
            }
        }
        assertTrue(fired && hit);
        assertEquals("the next build phase", 3, CannonGame.subState);
        assertEquals(1, game.waveIndex);
        assertEquals("one more tower", 1, CannonGame.currentTowerIndex);
        assertTrue(game.money > 0);
        // Worked: with 20 enemies paying 1 each, k kills leave money k and life 20 − (20 − k) = k;
        // for 12 kills, 12 + 20 − 12 = 20.
        assertEquals("each kill pays (wave + 1) * (stage + 1), each leak costs a life", 20, game.money + 20 - game.life);
    }

    @Test
    public void sevenThenOneThreeOneThreeOneSetsEveryEnemyToOneHp() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.startStage(0);
        GameDriver.buildTower();
        GameDriver.placeTower(2, 0);
        assertEquals(5, CannonGame.subState);
        GameDriver.frames(30);
        GameDriver.type("713131");
        assertTrue(CannonGame.cheatActivated);
        for (int i = 0; i < 20; i++) {
            // Checks the active slot, or the pending enemy at the same index when that slot is
            // empty.
            Enemy enemy = game.activeEnemies[i] != null ? game.activeEnemies[i] : game.pendingEnemies[i];
            assertTrue(enemy == null || enemy.hp <= 1);
        }
    }
}
