/*
 * Drives the build phase by keys: the map cursor's walk over open maps and the shop, the dealt
 * hand, replacing marked cards, and how the hand's numbers and colours decide the tower's type and
 * kind. Hands are given as {number, attribute} pairs and evaluated through towerOf, which restores
 * the choosing phase before each one. Skill levels set by a test decide how many replacements come
 * before the tower is made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BuildPhaseTest {
    private CannonGame game;

    /**
     * A valid hand: five cards, numbers never falling, and no two alike in both number and
     * attribute.
     */
    private static void assertHand(Point[] hand) {
        for (int i = 0; i < 5; i++) {
            assertNotNull(hand[i]);
            if (i > 0) {
                assertTrue("sorted by number", hand[i - 1].number <= hand[i].number);
            }
            for (int j = 0; j < i; j++) {
                assertFalse("distinct", hand[i].number == hand[j].number && hand[i].attribute == hand[j].attribute);
            }
        }
    }

    /** Makes the tower of this hand in the running build phase and returns it. */
    private Tower towerOf(int[][] cards) {
        // Back to choosing with no replacement used, so a SOFT_LEFT with nothing marked keeps
        // these five cards and evaluates them.
        game.buildPhase = 1;
        game.replaceCount = 0;
        for (int i = 0; i < 5; i++) {
            game.handCards[i] = new Point(cards[i][0], cards[i][1]);
        }
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.frames(10);
        assertEquals(3, game.buildPhase);
        return game.towers[CannonGame.currentTowerIndex];
    }

    @Test
    public void theStarMovesOverOpenMapsAndTheShopAndAStageDealsFiveDistinctSortedCards() throws Exception {
        game = GameDriver.menu();
        GameDriver.toMapSelection(1);
        assertEquals(1, CannonGame.subState);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("map 1 is closed, so the shop", 5, game.mapCursor);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, game.mapCursor);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(5, game.mapCursor);

        // Opens map 2; the stored value equals the stage index, as startStage does.
        game.stageUnlocks[2] = 2;
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(5, game.mapCursor);
        // From the shop, LEFT lands on map 2.
        GameDriver.press(GameDriver.LEFT);
        assertEquals("map 1 is skipped", 2, game.mapCursor);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.frames(102);
        assertEquals(3, CannonGame.subState);
        assertEquals(2, game.stageIndex);
        assertHand(game.handCards);
    }

    @Test
    public void replacingDealsNewCardsOnlyForTheMarkedOnesAndTheHandMakesTheTower() throws Exception {
        game = GameDriver.menu();
        game.skillLevels[3][0] = 0;
        GameDriver.startStage(0);
        GameDriver.frames(2);
        // A shallow copy keeps the dealt Point objects, so their marked flags and identity can be
        // checked after replacing.
        Point[] dealt = game.handCards.clone();
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
        assertTrue(dealt[0].marked && dealt[2].marked && !dealt[1].marked);
        // From card 2, three LEFT presses pass cards 1 and 0 and wrap to the replace button.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.LEFT);
        }
        assertEquals("the replace button", 5, game.cardCursor);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.frames(10);
        assertEquals(3, game.buildPhase);
        List<Point> hand = Arrays.asList(game.handCards);
        assertTrue(hand.containsAll(Arrays.asList(dealt[1], dealt[3], dealt[4])));
        assertFalse(hand.contains(dealt[0]) || hand.contains(dealt[2]));
        assertHand(game.handCards);
        assertNotNull(game.towers[0]);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("placement", 4, CannonGame.subState);
    }

    @Test
    public void theNumbersDecideTheTypeTheColoursTheElementAndSealReleaseCapsIt() throws Exception {
        game = GameDriver.menu();
        GameDriver.startStage(0);
        GameDriver.frames(2);
        // Level 3 of this skill lets four of a kind make type 4; level 0 for the next skill makes
        // one replacement end choosing.
        game.skillLevels[2][0] = 3;
        game.skillLevels[3][0] = 0;
        Tower pair = towerOf(new int[][] { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 2, 0 }, { 3, 1 } });
        assertEquals(0, pair.type);
        assertEquals("most frequent colour", 0, pair.kind);
        assertEquals(1, towerOf(new int[][] { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 }, { 2, 2 } }).type);
        assertEquals(2, towerOf(new int[][] { { 0, 3 }, { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 } }).type);
        Tower straight = towerOf(new int[][] { { 0, 2 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 1 } });
        assertEquals(2, straight.type);
        // Colours 2, 1, 2, 3, 1 give a tie between 1 and 2; kind 1 wins.
        assertEquals("a tie goes to the first colour", 1, straight.kind);
        assertEquals(3, towerOf(new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 0 }, { 1, 1 } }).type);
        assertEquals(4, towerOf(new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 0 } }).type);
        Tower flush = towerOf(new int[][] { { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 }, { 4, 2 } });
        assertEquals(5, flush.type);
        assertEquals(2, flush.kind);

        // At level 0 the same four of a kind is held to type 2.
        game.skillLevels[2][0] = 0;
        assertEquals("capped", 2, towerOf(new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 0 } }).type);
    }

    @Test
    public void withDoubleReplaceTheTowerComesAfterTheSecondReplacement() throws Exception {
        game = GameDriver.menu();
        GameDriver.startStage(0);
        GameDriver.frames(2);
        // Level 1 gives a second replacement, so the first SOFT_LEFT deals again and returns to
        // choosing with no tower yet.
        game.skillLevels[3][0] = 1;
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.frames(10);
        assertEquals("back to choosing", 1, game.buildPhase);
        assertEquals(null, game.towers[0]);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.frames(10);
        assertEquals(3, game.buildPhase);
        assertNotNull(game.towers[0]);
    }
}
