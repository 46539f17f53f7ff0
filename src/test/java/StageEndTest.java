/*
 * Plays stages through GameDriver, frame by frame, and checks what follows a battle. Winning the
 * last wave shows the win picture, unlocks the next map and saves progress that continuing loads
 * back. Winning the fifth stage scrolls the ending and then returns to the menu. Running out of
 * life shows the lose picture and then returns to the menu with life refilled.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageEndTest {
    private CannonGame game;

    /** Plays the stage's last wave, every enemy at 1 hp, until the battle ends. */
    private void winLastWave(int stage) {
        GameDriver.startStage(stage);
        // Zero-based, so 19 jumps straight to the twentieth wave.
        game.waveIndex = 19;
        GameDriver.buildTower();
        GameDriver.placeTower(2, 0);
        GameDriver.type("713131");
        // Steps frames while subState stays 5. The 5000-frame cap makes a battle that never ends
        // fail the assertions rather than hang the test.
        for (int i = 0; i < 5000 && CannonGame.subState == 5; i++) {
            GameDriver.frame();
        }
    }

    @Test
    public void afterWave20TheNextMapOpensProgressIsSavedAndContinueReadsItBack() throws Exception {
        game = GameDriver.menu();
        game.skillLevels[1][0] = 2;
        winLastWave(0);
        assertEquals("win picture", 10, CannonGame.subState);
        assertEquals(1, game.stageUnlocks[1]);
        // Captured on the win picture so it can be compared after quitting wipes it.
        int money = game.money;
        GameDriver.frames(40);
        assertEquals(4, game.state);
        assertEquals("map selection", 1, CannonGame.subState);

        GameDriver.quitToMenu();
        assertEquals("quitting loses the money", 0, game.money);
        // The unlock and the skill are overwritten in memory here, so the asserts below pass only
        // if toMapSelection(1) loads them back from saved progress.
        game.stageUnlocks[1] = -1;
        game.skillLevels[1][0] = 0;
        GameDriver.toMapSelection(1);
        assertEquals(money, game.money);
        assertEquals(1, game.stageUnlocks[1]);
        assertEquals(2, game.skillLevels[1][0]);
        assertEquals(1, CannonGame.subState);
    }

    @Test
    public void afterTheFifthStageTheEndingScrollsAndTheMenuFollows() throws Exception {
        game = GameDriver.menu();
        winLastWave(4);
        assertEquals(10, CannonGame.subState);
        // Twenty frames on the win picture lead to the ending, and 210 more lead back to the main
        // menu (state 2).
        GameDriver.frames(20);
        assertEquals("ending", 11, CannonGame.subState);
        GameDriver.frames(210);
        assertEquals(2, game.state);
    }

    @Test
    public void atZeroLifeTheLosePictureShowsThenTheMenuWithLifeRestored() throws Exception {
        game = GameDriver.menu();
        game.skillLevels[1][0] = 0;
        game.maxLife = 20;
        GameDriver.startStage(0);
        GameDriver.buildTower();
        GameDriver.placeTower(8, 5);
        for (int i = 0; i < 5000 && CannonGame.subState == 5; i++) {
            GameDriver.frame();
        }
        assertEquals("lose picture", 9, CannonGame.subState);
        assertEquals(0, game.life);
        // Twenty frames on the lose picture lead back to the main menu, where life is refilled to
        // maxLife.
        GameDriver.frames(20);
        assertEquals(2, game.state);
        assertEquals(game.maxLife, game.life);
    }
}
