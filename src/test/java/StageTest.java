/*
 * Checks stage loading. Each of the five stages enters its build phase, and its first spawned
 * enemy walks the path until it leaks at that stage's exit cell. A map read through a stream that
 * returns short pieces must give the same cells as one read whole.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {
    @Test
    public void eachStageLoadsAndItsFirstEnemyWalksThePathToTheExit() throws Exception {
        CannonGame game = GameDriver.boot();
        GameDriver.toMenu(false);
        for (int stage = 0; stage < 5; stage++) {
            GameDriver.startStage(stage);
            assertEquals("build phase of stage " + stage, 3, CannonGame.subState);

            game.spawnWave();
            Enemy first = game.pendingEnemies[0];
            int life = game.life;
            // Calls updateEnemies and checkLeaks directly rather than whole frames. It stops at
            // the first leak or after 5000 steps.
            for (int i = 0; i < 5000 && game.leakCount == 0; i++) {
                game.updateEnemies();
                game.checkLeaks();
            }
            assertEquals("stage " + stage + " leaks", 1, game.leakCount);
            assertEquals(life - 1, game.life);
            // Dividing by 20 and 30 turns the pixel position into a cell column and row, which are
            // compared with the stage's exit cell.
            assertTrue(first.posX / 20 == game.exitX[stage] && first.posY / 30 == game.exitY[stage]);

            GameDriver.quitToMenu();
            assertEquals("quit to the menu", 2, game.state);
        }
    }

    @Test
    public void aMapReadInShortPiecesLoadsTheSameCells() throws Exception {
        GameDriver.boot();
        Image tiles = Image.createImage("/1.png");
        new TileMap(StageTest.class.getResourceAsStream("/1.bin"), tiles);
        // blockMap is static, so the first load's array is held here before the second load runs.
        byte[] whole = TileMap.blockMap;
        new TileMap(new FilterInputStream(StageTest.class.getResourceAsStream("/1.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Returns at most 7 bytes per call, so TileMap must keep reading until it has
                // every byte to match the whole read.
                return super.read(b, off, Math.min(len, 7));
            }
        }, tiles);
        assertArrayEquals(whole, TileMap.blockMap);
    }
}
