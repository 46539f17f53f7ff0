public final class Enemy
{
    public int posX;
    public int posY;
    public int speed;
    public SpriteAnimator walkAnim;
    public SpriteAnimator dieAnim;
    public int spawnDelay;
    public int moveTicks;
    public int baseSpeed;
    public int backupHp;
    public int armor;
    public int shield;
    public int hp;
    public int slowTicks;
    public int freezeTicks;
    public int direction;
    public int type;
    public int moveInterval;
    public boolean dead;

    public Enemy(int posX, int posY, int type, int direction, int health)
    {
        backupHp = 0;
        armor = 0;
        shield = 0;
        hp = 0;
        slowTicks = 0;
        freezeTicks = 0;
        dead = false;
        this.posX = 0;
        this.posY = 0;
        speed = 0;
        walkAnim = null;
        dieAnim = null;
        spawnDelay = 0;
        moveTicks = 0;
        baseSpeed = 0;

        this.direction = 1;
        this.type = 0;
        moveInterval = 0;
        dead = false;
        this.posX = posX;
        this.posY = posY;
        this.type = type;
        this.direction = direction;
        // hps and speeds are indexed by type, so type must be 0 to 9.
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
        // backupHp keeps the real health even when the cheat sets hp to 1.
        backupHp = hp;

        if (CannonGame.cheatActivated) {
            hp = 1;
        }

        dieAnim = new SpriteAnimator(CannonGame.deathEffectData, true);
        dieAnim.restart(0, 0);
    }

    public final void updateAnimation()
    {
        // Directions 1 to 4 are up, down, left and right, matching move.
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

        // Only a slowTicks value of exactly 2 halves the movement rate.
        if (slowTicks == 2) {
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

        // The walk animation advances every 2 * moveInterval moves; resetting moveTicks keeps the
        // count small.
        if ((moveTicks % (2 * moveInterval) == 0) && (!CannonGame.freezeEnemyAnim)) {
            walkAnim.update();
            moveTicks = 0;
        }
    }
}
