/*
 * Follows the tutorial that toMapSelection(0) opens. The loop lets frames run while a dialog is
 * active and presses SELECT otherwise, and it records what the demos did along the way. The first
 * test then checks the story scroll that leads to map selection. The second test shows SOFT_LEFT
 * skipping both the tutorial and the story, and that starting this way resets unlocks, skills and
 * money.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void selectPagesTheDialogTheDemosPlayAndTheStoryFollowsThenMapSelection() throws Exception {
        CannonGame game = GameDriver.menu();
        GameDriver.toMapSelection(0);
        assertEquals("tutorial dialog", 7, game.state);
        int pages = 0;
        boolean replaced = false;
        boolean attacked = false;
        int builtState = -1;
        int builtY = -1;
        int movedY = -1;
        // Runs until state 7 is left, capped at 3000 iterations. Each SELECT counts as one page.
        for (int i = 0; i < 3000 && game.state == 7; i++) {
            if (game.dialogActive) {
                GameDriver.frame();
            } else {
                GameDriver.press(GameDriver.SELECT);
                pages++;
            }
            // Set when, during step 2, a single replacement leaves a card with number 0 and
            // attribute 1 in hand slot 0.
            replaced |= game.tutorialStep == 2 && game.replaceCount == 1 && game.handCards[0] != null
                    && game.handCards[0].number == 0 && game.handCards[0].attribute == 1;
            // Timer value 1 of step 3 samples the first tower just after it is built. Timer value
            // 60 of step 4 samples it after the move.
            if (game.tutorialStep == 3 && game.studyTimer == 1) {
                builtY = game.towers[0].posY;
                builtState = game.towers[0].state;
            }
            for (int e = 0; e < 5; e++) {
                Enemy enemy = game.activeEnemies[e];
                attacked |= enemy != null && enemy.hp < enemy.maxHp;
            }
            if (game.tutorialStep == 4 && game.studyTimer == 60) {
                movedY = game.towers[0].posY;
            }
        }
        assertEquals(50, pages);
        assertEquals("built", 2, builtState);
        // With 30-pixel cells, eight cells up means movedY equals builtY minus 240.
        assertEquals("moved up eight cells", builtY - 8 * 30, movedY);
        assertTrue(replaced && attacked);
        assertEquals("demo money is dropped", 0, game.money);
        for (int e = 0; e < game.activeEnemies.length; e++) {
            assertNull("no demo enemy is left for the first wave", game.activeEnemies[e]);
        }

        GameDriver.frames(20);
        assertEquals(4, game.state);
        assertEquals("story", 0, CannonGame.subState);
        int y = game.storyOffset;
        GameDriver.frame();
        // The story scrolls up 2 pixels per frame.
        assertEquals(y - 2, game.storyOffset);
        GameDriver.frames(203);
        assertEquals("map selection", 1, CannonGame.subState);
    }

    @Test
    public void leftSoftSkipsTheTutorialAndTheStory() throws Exception {
        CannonGame game = GameDriver.menu();
        // Progress set in memory beforehand must be wiped by starting over.
        game.stageUnlocks[1] = 1;
        game.skillLevels[4][0] = 1;
        game.money = 300;
        GameDriver.toMapSelection(0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(3, game.state);
        GameDriver.frames(20);
        // The second SOFT_LEFT, after 20 frames, skips the story and goes straight to map
        // selection.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, CannonGame.subState);
        assertEquals("New game closes the maps again", -1, game.stageUnlocks[1]);
        assertEquals("and forgets the skills", 0, game.skillLevels[4][0]);
        assertEquals("and the money", 0, game.money);
    }
}
