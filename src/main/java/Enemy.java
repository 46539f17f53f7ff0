/**
 * Holds one enemy's position, health, speed, and walk and death animations. The constructor looks
 * up health and speed by type and picks the walk sequence from direction. Each move shifts the
 * position by speed along direction 1 (up), 2 (down), 3 (left) or 4 (right), and steps the walk
 * animation at half that rate. effectState, poisonState and the poison and effect timers are not
 * changed in this class, though move reads effectState to slow the enemy.
 */
public final class Enemy
{
    public int posX;
    public int posY;
    public int speed;
    public SpriteAnimator walkAnim;
    public SpriteAnimator deathAnim;
    public int effectTimer;
    public int moveTicks;
    public int baseSpeed;
    public int maxHp;
    public int poisonState;
    public int poisonTimer;
    public int hp;
    public int effectState;
    public int deathFrame;
    public int direction;
    public int type;
    public int moveInterval;
    public boolean dead;
    public boolean tinted;

    public Enemy(int posX, int posY, int type, int direction, int health)
    {
        this.posX = posX;
        this.posY = posY;
        this.type = type;
        this.direction = direction;
        // Health for types 0–9, scaled from the given value: health 100 gives 80 for type 1, 200
        // for type 2 and 3000 for types 6 to 9. A type outside 0–9 throws
        // ArrayIndexOutOfBoundsException here.
        int[] hps = {
                health, health * 8 / 10, 2 * health, health,
                health, health, health * 30, health * 30,
                health * 30, health * 30,
        };
        int[] speeds = {
                3, 5, 2, 3, 3, 3, 4, 4, 4, 4
        };

        hp = hps[type];
        speed = speeds[type];
        walkAnim = new SpriteAnimator(CannonGame.enemyEffectData, true);
        updateAnimation();
        baseSpeed = speed;
        // maxHp keeps the real health even when the cheat sets hp to 1.
        maxHp = hp;

        if (CannonGame.cheatActivated) {
            hp = 1;
        }

        deathAnim = new SpriteAnimator(CannonGame.deathEffectData, true);
        deathAnim.restart(0, 0);
    }

    /**
     * Maps direction to a walk sequence (1→3, 2→1, 3→5, 4→4) and restarts it, so it must run again
     * after direction changes. Any other value leaves the current sequence playing.
     */
    public final void updateAnimation()
    {
        switch (direction)
        {
       case 1:
           walkAnim.restart(3, 0);
            break;

       case 3:
           walkAnim.restart(5, 0);
           break;
       case 2:
           walkAnim.restart(1, 0);
            break;
       case 4:
           walkAnim.restart(4, 0);
        }
    }

    public final void move()
    {
        moveTicks +=1;

        // Only an effectState value of exactly 2 halves the movement rate.
        if (effectState == 2) {
            moveInterval = 2;
        } else {
            moveInterval = 1;
        }

        if (moveTicks % moveInterval == 0) {
            switch (direction) {

            case 1:
                this.posY -= this.speed;
                break;
            case 2:
                this.posY += this.speed;
                break;
            case 3:
                this.posX -= this.speed;
                break;
            case 4:
                this.posX += this.speed;
            }
        }

        // With moveInterval 1 the animation steps every second call, and with 2 every fourth.
        // moveTicks resets only here, so while time is stopped it keeps counting up.
        if ((moveTicks % (2 * moveInterval) == 0) && (!CannonGame.timeStopped)) {
            walkAnim.update();
            moveTicks = 0;
        }
    }

    /**
     * Water and poison switch the tint on and the end of their effect switches it off;
     * CannonGame.paintEnemies draws it over the walk animation.
     */
    public final void toggleTint()
    {
        tinted = !tinted;
    }
}
