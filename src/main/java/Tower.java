/*
 * A tower that the player first moves as a cursor over a grid of 20×30 cells, then places, then
 * fires at enemies. In state 0, moveByKey moves the cursor, scrolls the map and checks
 * TileMap.blockMap, where a cell value of 16 allows building. placeNew or placeMoved writes 32
 * into the occupied cells and switches to state 1. In state 1, updateBuilding or updateMoving
 * plays the build animation and then sets state 2. In state 2, shootAt, updateFiring and
 * drawBullets manage a ring of nine bullets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower
{
    /**
     * type chooses the data file, range and base strength, and strength is scaled by
     * strengthPercent: type 5 at 80 percent gives 350*80/100 = 280. Any other type, 6 included,
     * loads nothing and leaves idleAnim null and range and strength at 0.
     */
    public Tower(int x, int y, int type, int towerKind, int strengthPercent)
    {
        bullets = new Bullet[9];
        fireInterval = 6;

        posX = x;
        posY = y;
        this.type = type;
        kind = towerKind;
        waterBulletAnim = new SpriteAnimator(CannonGame.waterShotEffectData, true);
        switch (type) {
             case 0:
                 baseData = new EffectData(1, "paota1.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 70;
                 strength = 50 * strengthPercent / 100;
                 break;

             case 1:
                 baseData = new EffectData(1, "paota2.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 50;
                 strength = 50 * strengthPercent / 100;
                 break;

             case 3:
                 baseData = new EffectData(1, "paota4.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 50;
                 strength = 60 * strengthPercent / 100;
                 break;

             case 4:
                 baseData = new EffectData(1, "paota5.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 60;
                 // Type 4 fires half as often, every 12 ticks instead of every 6.
                 fireInterval *= 2;
                 strength = 60 * strengthPercent / 100;
                 break;

             case 2:
                 baseData = new EffectData(1, "paota3.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 60;
                 strength = 40 * strengthPercent / 100;
                 break;

             case 5:
                 posX += 10;
                 baseData = new EffectData(1, "paota6.bin", (byte)1);
                 idleAnim = new SpriteAnimator(baseData, true);
                 idleAnim.restart(0, 0);
                 range = 70;
                 strength = 350 * strengthPercent / 100;
                 break;
             default:
                 break;
        }
        baseData = null;
        bulletAnim = new SpriteAnimator(CannonGame.hitEffectData, true);
        // damage, attack, skillAttack and interval start as copies of the initial strength and
        // fire interval, and this class never changes them.
        damage = strength;
        attack = strength;
        skillAttack = strength;
        interval = fireInterval;
        System.out.println("ji ci");
    }

    /**
     * Type 6 covers two cells side by side, so both cellIndex and the cell to its right must hold
     * 16. Other types check only cellIndex.
     */
    public final void updateCanBuild() {
        if (type == 6) {
            if ((TileMap.blockMap[cellIndex] == 16)
                    && (TileMap.blockMap[(cellIndex + 1)] == 16))
                canBuild = true;
            else {
                canBuild = false;
            }

        } else if (TileMap.blockMap[cellIndex] == 16)
            canBuild = true;
        else
            canBuild = false;
    }

    /**
     * cellIndex and canBuild are taken from the position before this key moves the cursor, so they
     * describe the cell being left. Any other key just refreshes them. The index is row * cols +
     * column, so x 60 and y 90 with 12 columns give 3*12 + 3 = 39.
     */
    public final void moveByKey(int key) {
        int col = posX / 20;
        cellIndex = (posY / 30 * TileMap.cols + col);
        updateCanBuild();
        switch (key) {

        case Canvas.UP:
        case Canvas.KEY_NUM2:
            if (posY > 0) posY -= 30;

            // The map scrolls once the cursor passes above the upper third of the screen. The
            // other directions use the left third, and the lines two-thirds down and two-thirds
            // across.
            if (this.posY + CannonGame.map.offsetY < CannonGame.screenHeight / 3) {
                CannonGame.map.scrollByKey(key);
            }

            break;
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            // Type 6 stays at x 20 or more and at most mapWidth - 40, so its second cell stays on
            // the map.
            if (type == 6) {
                if (posX > 20) posX -= 20;
            } else if (posX > 0) posX -= 20;

            if (posX + CannonGame.map.offsetX < CannonGame.screenWidth / 3) {
                CannonGame.map.scrollByKey(key);
            }

            break;
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            if (posY < CannonGame.map.mapHeight - 30) posY += 30;

            if (posY + CannonGame.map.offsetY > CannonGame.screenHeight * 2 / 3) {
                CannonGame.map.scrollByKey(key);
            }

            break;
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            if (type == 6) {
                if (posX < CannonGame.map.mapWidth - 40) posX += 20;
            } else if (posX < CannonGame.map.mapWidth - 20) posX += 20;

            if (posX + CannonGame.map.offsetX > CannonGame.screenWidth * 2 / 3) {
                CannonGame.map.scrollByKey(key);
            }

            break;
        default:
            break;
        }
    }

    public int posX;
    public int posY;
    public boolean canBuild;
    public int state;
    public boolean attacking;
    public EffectData baseData;
    public SpriteAnimator idleAnim;
    public SpriteAnimator buildAnim;
    public int range;
    public int strength;
    public Bullet[] bullets;
    public SpriteAnimator bulletAnim;
    public int bulletIndex;
    public int tick;
    public int fireInterval;
    public int interval;
    public int damage;
    public int attack;
    public int skillAttack;
    public int cellIndex;
    public int type;
    public int kind;
    public boolean attackBoosted;
    public boolean speedBoosted;
    public int phaseTick;
    public SpriteAnimator waterBulletAnim;

    public final boolean inRange(Enemy e)
    {
        // Measures from the cell centre (10 and 15 pixels into the cell) to the enemy position. A
        // distance equal to range counts as in range.
        return Bullet.distance(posX + 10, posY + 15, e.posX, e.posY) <= range;
    }

    public final void shootAt(Enemy target)
    {
        // Fires only on ticks where tick is a multiple of fireInterval, so updateFiring must run
        // in step with this.
        if (tick % fireInterval == 0) {
            if (kind == 3) {
                // Kind 3 bullets share waterBulletAnim and other kinds share bulletAnim, so every
                // shot of one tower restarts the same animator.
                bullets[bulletIndex] = new Bullet(posX + 10, posY + 15, kind, target, waterBulletAnim);
            } else
                bullets[bulletIndex] = new Bullet(posX + 10, posY + 15, kind, target, bulletAnim);

            attacking = true;
            // The nine slots form a ring: the tenth shot overwrites the first slot even if that
            // bullet is still flying.
            bulletIndex++;

            if (bulletIndex >= bullets.length)
                bulletIndex = 0;
        }
    }

    /**
     * With fireInterval 6, tick runs from 1 to 6 and wraps to 0 on the sixth call, when shootAt
     * can fire again. The idle animation steps only on ticks 1 to 3 of each cycle, and attacking
     * clears on the wrap.
     */
    public final void updateFiring() {
        tick++;

        if (tick <= 3) {
            idleAnim.update();
        }

        if (tick == fireInterval) {
            tick = 0;
            attacking = false;
        }
    }

    public final void placeNew(int key) {
        // 20 is the fire key.
        if ((key == 20) || (key == Canvas.KEY_NUM5))
        {
            // A new animator is created on every fire press, whether or not the cell allows
            // building.
            buildAnim = new SpriteAnimator(CannonGame.hitEffectData, true);

            if (canBuild)
            {
                state = 1;

                // The build sequence depends on kind 0–3, and any other kind leaves it on sequence
                // 0.
                switch (kind) {
                case 0:
                    buildAnim.restart(3, 0);
                    break;
                case 1:
                    buildAnim.restart(0, 0);
                    break;
                case 2:
                    buildAnim.restart(5, 0);
                    break;
                case 3:
                    buildAnim.restart(2, 0);
                }

                if (type == 6) {
                    // Writing 32 makes updateCanBuild refuse these cells from then on.
                    TileMap.blockMap[cellIndex] = 32;
                    TileMap.blockMap[(cellIndex + 1)] = 32;

                } else {
                    TileMap.blockMap[cellIndex] = 32;
                }
                idleAnim.restart(1, 0);
            }
        }
    }

    public final void placeMoved(int key) {
        if ((key == 20) || (key == Canvas.KEY_NUM5))
        {
            // Unlike placeNew, every kind uses sequence 1 of a different effect data, with a
            // repeat count of 1.
            buildAnim = new SpriteAnimator(CannonGame.newHitEffectData, true);

            if (canBuild)
            {
                state = 1;
                buildAnim.restart(1, 1);
                if (type == 6) {
                    TileMap.blockMap[cellIndex] = 32;
                    TileMap.blockMap[(cellIndex + 1)] = 32;

                } else {
                    TileMap.blockMap[cellIndex] = 32;
                }
                idleAnim.restart(1, 0);
            }
        }
    }

    public final void updateBuilding() {
        // The animation steps when phaseTick is 0, 3 and 6. On the seventh call the tower becomes
        // active and the animator is dropped.
        if (phaseTick % 3 == 0) {
            buildAnim.update();
        }
        phaseTick += 1;

        if (phaseTick == 7) {
            buildAnim = null;
            phaseTick = 0;
            state = 2;
        }
    }

    public final void updateMoving() {
        // Works like updateBuilding but six calls longer: it steps at 0, 3, 6, 9 and 12 and
        // activates on the thirteenth call.
        if (phaseTick % 3 == 0) {
            buildAnim.update();
        }
        phaseTick += 1;

        if (phaseTick == 13) {
            buildAnim = null;
            phaseTick = 0;
            state = 2;
        }
    }

    public final void clearBullets() {
        for (int i = 0; i < bullets.length; ++i)
            if (bullets[i] != null) {
                bullets[i] = null;
            }
    }

    public final void draw(Graphics g)
    {
        // States other than 0, 1 and 2 draw nothing. Positions are map coordinates plus the map
        // offset, centred 10 and 15 pixels into the cell.
        if (state == 2)
        {
            drawBase(g);

            idleAnim.draw(g, posX + CannonGame.map.offsetX + 10, posY + CannonGame.map.offsetY + 15);
        }
        else
        {
            if (state == 0) drawIdle(g);
            else if (state == 1)
                buildAnim.draw(g, posX + CannonGame.map.offsetX + 10, posY + CannonGame.map.offsetY + 15);
        }
    }

    public final void drawIdle(Graphics g) {
        g.setClip(0, 0, CannonGame.screenWidth, CannonGame.screenHeight);
        if (canBuild) {
            // Colour 0x00FF00 (green) marks a buildable cell and 0xFF0000 (red) a blocked one. The
            // range circle and its marks are drawn in this colour.
            g.setColor(65280);
            g.drawImage(CannonGame.greenBlockImage, posX + CannonGame.map.offsetX + 10, posY + CannonGame.map.offsetY + 15, 3);
        } else {
            g.setColor(16711680);
            g.drawImage(CannonGame.redBlockImage, posX + CannonGame.map.offsetX + 10, posY + CannonGame.map.offsetY + 15, 3);
        }

        int cx = posX + CannonGame.map.offsetX + 10;
        int cy = posY + CannonGame.map.offsetY + 15;

        // Draws a circle of radius range around the cell centre, with a 20-pixel tick crossing it
        // at its left, right, top and bottom points.
        g.drawArc(cx - range, cy - range, 2 * range, 2 * range, 0, 360);

        g.drawLine(cx - range - 10, cy, cx - range + 10, cy);
        g.drawLine(cx + range - 10, cy, cx + range + 10, cy);
        g.drawLine(cx, cy - range - 10, cx, cy - range + 10);
        g.drawLine(cx, cy + range - 10, cx, cy + range + 10);

        drawBase(g);

        idleAnim.draw(g, posX + CannonGame.map.offsetX + 10, posY + CannonGame.map.offsetY + 15);
    }

    public final void drawBase(Graphics g) {
        Image[] images = {
                CannonGame.earthPedestalImage, CannonGame.firePedestalImage,
                CannonGame.thunderPedestalImage, CannonGame.waterPedestalImage,
        };
        g.setClip(0, 0, CannonGame.screenWidth, CannonGame.screenHeight);
        // kind 0–3 picks the earth, fire, thunder or water pedestal. Anchor 20 is top-left, placed
        // 5 pixels left of and 2 pixels above the cell centre.
        g.drawImage(images[kind], posX + CannonGame.map.offsetX + 10 - 5, posY + CannonGame.map.offsetY + 13, 20);
    }

    public final void drawBullets(Graphics g, int offx, int offy)
    {
        for (int i = 0; i < bullets.length; ++i) {
            if (bullets[i] == null) {
                continue;
            }

            // An arrived bullet plays its hit animation 10 pixels above the target for up to six
            // draws while the target lives, then drops the animator. The bullet itself stays in
            // its slot. All bullets of one tower share that animator, so each arrived bullet also
            // advances it.
            if (bullets[i].reached) {
                if ((bullets[i].frame < 6) && (!bullets[i].target.dead)) {
                    bullets[i].frame += 1;
                    bullets[i].anim.draw(g, bullets[i].target.posX + offx, bullets[i].target.posY - 10 + offy);
                    bullets[i].anim.update();
                }
                else {
                    bullets[i].anim = null;
                }
            }
            else
            {
                // Only in-flight bullets are drawn here. Their positions change only in
                // Bullet.update.
                bullets[i].draw(g, bullets[i].x + offx, bullets[i].y + offy);
            }
        }
    }
}
