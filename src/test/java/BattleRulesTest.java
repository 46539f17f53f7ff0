/*
 * Checks battle rules by calling CannonGame's hit, aura, tower, status and enemy updates directly
 * rather than through keys. Setup drives the shared game to battle sub-state 5 with one placed
 * tower, then empties all twenty active slots so only enemies a test puts there can be hit,
 * splashed or targeted. Chance effects are found by repeating a hit up to 500 times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of a battle, through CannonGame's own hit, aura, status and enemy updates. */
public class BattleRulesTest {
    private CannonGame game;

    @Before
    public void battle() throws Exception {
        game = GameDriver.menu();
        // Zeroes the first skill level, which ShopTest raises to 5, so hit damage matches the
        // plain numbers asserted here.
        game.skillLevels[0][0] = 0;
        GameDriver.startStage(0);
        GameDriver.buildTower();
        GameDriver.placeTower(2, 0);
        assertEquals(5, CannonGame.subState);
        for (int i = 0; i < 20; i++) {
            game.activeEnemies[i] = null;
        }
    }

    /**
     * Overwrites whatever sits in the slot; every enemy made here starts at 1000 hp, the base of
     * the hp assertions.
     */
    private Enemy enemy(int slot, int x, int y, int type) {
        Enemy enemy = new Enemy(x, y, type, 1, 1000);
        game.activeEnemies[slot] = enemy;
        return enemy;
    }

    private void hit(Tower tower, Enemy enemy) {
        // Skips the bullet's flight: applyHit gets the tower, the target and a bullet already
        // aimed at it.
        game.applyHit(tower, enemy, new Bullet(0, 0, tower.kind, enemy, new SpriteAnimator(CannonGame.hitEffectData, true)));
    }

    @Test
    public void fireSplashesWithin40PxAndWaterSlowsAndTintsUntilItsEnd() {
        Tower fire = new Tower(0, 0, 0, 1, 100);
        Enemy target = enemy(0, 100, 100, 0);
        Enemy near = enemy(1, 120, 110, 0);
        Enemy far = enemy(2, 200, 100, 0);
        // Worked splash: the target takes 15 plus 50, near lies about 22 px off (20 across, 10
        // down) so takes only 15, and far at 100 px takes nothing.
        hit(fire, target);
        assertEquals(1000 - 15 - 50, target.hp);
        assertEquals(1000 - 15, near.hp);
        assertEquals(1000, far.hp);

        Tower water = new Tower(0, 0, 0, 3, 100);
        hit(water, far);
        assertTrue(far.tinted);
        // The effect state only reaches 2 once a paint has run.
        GameDriver.pixel(0, 0); // painted with the tinted enemy off the screen
        assertEquals(2, far.effectState);
        far.move();
        far.move();
        // Two moves at half pace cover one full speed's distance, so posY falls from 100 by speed.
        assertEquals("half pace", 100 - far.speed, far.posY);
        for (int i = 0; i < 30; i++) {
            game.updateEnemyStatus(far);
        }
        assertFalse(far.tinted);
        assertEquals(0, far.effectState);
        Enemy immune = enemy(3, 0, 0, 4);
        hit(water, immune);
        assertFalse("type 4 takes plain damage", immune.tinted);
    }

    @Test
    public void earthEntanglesSometimesAndThunderSometimesDoublesTheDamage() {
        Tower earth = new Tower(0, 0, 0, 0, 100);
        Enemy enemy = enemy(0, 100, 100, 0);
        for (int i = 0; i < 500 && enemy.effectState != 1; i++) {
            hit(earth, enemy);
            enemy.hp = 1000;
        }
        assertEquals(1, enemy.effectState);
        game.updateEnemyStatus(enemy);
        assertEquals("held", 0, enemy.speed);
        for (int i = 0; i < 30; i++) {
            game.updateEnemyStatus(enemy);
        }
        assertEquals(enemy.baseSpeed, enemy.speed);

        Tower thunder = new Tower(0, 0, 0, 2, 100);
        boolean single = false;
        boolean doubled = false;
        for (int i = 0; i < 500 && !(single && doubled); i++) {
            hit(thunder, enemy);
            // damage holds the last hit's damage, so over many hits both the plain attack and its
            // double turn up.
            single |= thunder.damage == thunder.attack;
            doubled |= thunder.damage == 2 * thunder.attack;
        }
        assertTrue(single && doubled);
    }

    @Test
    public void attackAndSpeedAurasReachTowersWithin50PxAndTheSpeedAuraShortensTheShots() {
        // The type 1 tower at x 0 reaches only the type 3 tower 40 px away, not the one at x 80;
        // the type 3 tower reaches x 80, whose interval drops to 4, while x 200 is out of reach
        // and keeps 6.
        game.towers[0] = new Tower(0, 0, 1, 0, 100);
        game.towers[1] = new Tower(40, 0, 3, 0, 100);
        game.towers[2] = new Tower(80, 0, 0, 0, 100);
        game.towers[3] = new Tower(200, 0, 0, 0, 100);
        CannonGame.currentTowerIndex = 3;
        game.applyTowerBuffs();
        // Worked: the attack aura takes 60 to 60 × 13 / 10 = 78.
        assertEquals(60 * 13 / 10, game.towers[1].attack);
        assertEquals(50, game.towers[2].attack);
        assertEquals(4, game.towers[2].fireInterval);
        assertEquals(6, game.towers[3].fireInterval);

        enemy(0, 90, 15, 0).hp = 100000;
        for (int i = 0; i < 12; i++) {
            game.updateTower(game.towers[2]);
        }
        assertEquals("shots at ticks 0, 4 and 8", 3, game.towers[2].bulletIndex);
    }

    @Test
    public void healingPoisonAndNineTargets() {
        Tower healer = new Tower(0, 0, 2, 0, 100);
        game.life = 10;
        for (int i = 0; i < 10; i++) {
            Enemy weak = enemy(0, 100, 100, 4);
            weak.hp = 1;
            hit(healer, weak);
        }
        assertEquals("one life for ten kills", 11, game.life);

        Tower poison = new Tower(0, 0, 4, 0, 100);
        Enemy enemy = enemy(0, 100, 100, 4);
        enemy.maxHp = 5000;
        hit(poison, enemy);
        assertTrue(enemy.tinted);
        int hp = enemy.hp;
        // The poison takes 5 hp on 49 of the fifty updates, then wears off and clears the tint.
        for (int i = 0; i < 50; i++) {
            game.updateEnemyStatus(enemy);
        }
        assertEquals(hp - 49 * 5, enemy.hp);
        assertFalse(enemy.tinted);

        Tower nine = new Tower(100, 100, 5, 0, 100);
        // Twelve enemies in reach of the type 5 tower: one update fires nine bullets at once,
        // filling up to index 8 while bulletIndex stays 0.
        for (int i = 0; i < 12; i++) {
            enemy(i, 110, 110, 0);
        }
        game.updateTower(nine);
        assertEquals(0, nine.bulletIndex);
        assertTrue(nine.bullets[8] != null);
    }

    @Test
    public void aSplittingEnemyLeavesTwoAndTheBossWaveHasOne() {
        game.createEnemies(30, 450, 3, 1, 100);
        Enemy splitter = game.pendingEnemies[0];
        // The first pending enemy is moved onto the field by hand, and spawnIndex set past it so
        // it is not spawned again.
        game.activeEnemies[0] = splitter;
        game.spawnIndex = 1;
        splitter.hp = 0;
        int waveSize = game.waveSize;
        for (int i = 0; i < 5; i++) {
            game.updateEnemies();
        }
        assertEquals(waveSize + 2, game.waveSize);
        assertEquals(5, game.activeEnemies[1].type);
        assertEquals(5, game.activeEnemies[2].type);
        // The first child starts 5 px ahead of the splitter and its first step adds 3 px.
        assertEquals("5 px ahead, then its first step", splitter.posY - 5 - 3, game.activeEnemies[1].posY);

        // Stage 1's wave 19 is the boss wave: a single type 6 enemy, with both counts at 1.
        game.stageIndex = 1;
        game.waveIndex = 19;
        game.spawnWave();
        assertEquals(1, game.enemyCount);
        assertEquals(1, game.waveSize);
        assertEquals(6, game.pendingEnemies[0].type);
    }
}
