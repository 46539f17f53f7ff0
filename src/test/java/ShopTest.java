/*
 * Buys skills in the shop with money held in memory, then plays a stage to see their effects.
 * Prices show in the drops 1000 → 700 → 200, a refusal keeps money and level, learned-out skills
 * read −1 and are skipped by the cursor, and after all are learned the stage shows extra life,
 * double replace, an uncapped four of a kind, a raised attack and time stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    @Test
    public void theShopSellsLevelsForMoneySkipsLearnedSkillsAndTheSkillsActInPlay() throws Exception {
        CannonGame game = GameDriver.menu();
        game.money = 1000;
        GameDriver.toMapSelection(1);
        assertEquals("nothing saved: the money in memory stays", 1000, game.money);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("shop", 6, CannonGame.subState);

        // The first skill costs 300 (1000 to 700) and the second 500 (700 to 200).
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(700, game.money);
        assertEquals(1, game.skillLevels[0][0]);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(200, game.money);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals("too little money", 200, game.money);
        assertEquals(0, game.skillLevels[2][0]);

        game.money = 200000;
        // The fourth skill has one level: buying it sets −1 and the cursor jumps on to 4.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals("learned out", -1, game.skillLevels[3][0]);
        assertEquals(4, game.skillCursor);
        GameDriver.press(GameDriver.LEFT);
        assertEquals("skipped", 2, game.skillCursor);
        for (int i = 0; i < 30 && !game.allSkillsLearned; i++) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
            GameDriver.press(GameDriver.RIGHT);
        }
        assertTrue("congratulation", game.allSkillsLearned);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, CannonGame.subState);
        assertEquals(5, game.skillLevels[0][0]);
        assertEquals(1, game.skillLevels[5][0]);

        // Pause, continue, then RIGHT from the shop wraps to map 0, which SELECT opens.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.frames(102);
        assertEquals("defence level 5", 30, game.maxLife);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.frames(10);
        assertEquals("double replace", 1, game.buildPhase);
        for (int i = 0; i < 5; i++) {
            // Worked hand: i / 4 and i % 4 give (0,0), (0,1), (0,2), (0,3), (1,0), four of a kind.
            game.handCards[i] = new Point(i / 4, i % 4);
        }
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.frames(10);
        Tower tower = game.towers[0];
        assertTrue("four of a kind is no longer capped", tower.type >= 4);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.placeTower(2, 0);
        // At attack level 5 the skill attack is strength × 15 / 10.
        assertEquals("attack level 5", tower.strength * 15 / 10, tower.skillAttack);
        GameDriver.press('#');
        assertTrue("time stop", CannonGame.timeStopped);
    }
}
