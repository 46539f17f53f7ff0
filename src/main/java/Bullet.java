/*
 * Moves a projectile toward an enemy and marks it when it arrives. The constructor picks the image
 * by bullet type and restarts the animator it is given. Each update then steps the bullet toward a
 * point 10 pixels above the target, using an integer distance and an integer Newton square root.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet
{
    public int x;
    public int y;
    public int speed;
    public int dx;
    public int dy;
    public Image image;
    public boolean reached;
    public Enemy target;
    public SpriteAnimator anim;
    public int frame;
    public int effectType;

    public Bullet(int x, int y, int type, Enemy target, SpriteAnimator animator)
    {
        speed = 14;
        this.target = target;
        this.x = x;
        this.y = y;
        anim = animator;
        switch (type) {
        case 0:
            image = CannonGame.earthBulletImage;
            anim.restart(4, 1);
            break;
        case 1:
            image = CannonGame.fireBulletImage;
            anim.restart(1, 1);
            break;
        case 2:
            image = CannonGame.thunderBulletImage;
            anim.restart(6, 1);
            break;
        case 3:
            image = CannonGame.waterBulletImage;
            anim.restart(0, 1);
        }
    }

    /**
     * Each step covers about speed pixels along the line to the aim point: with the target 28
     * pixels straight right, dx = 14*28/28 = 14. The bullet counts as arrived once fewer than
     * speed/2 + 2 (9) pixels remain.
     */
    public final void update()
    {
        int remaining = distance(target.posX, target.posY - 10, x, y);

        // Also keeps remaining above 0 before the divisions below.
        if (remaining < speed / 2 + 2) {
            reached = true;
            return;
        }

        dx = (speed * (target.posX - x) / remaining);
        dy = (speed * (target.posY - 10 - y) / remaining);

        x += dx;
        y += dy;
    }

    public static final int distance(int x1, int y1, int x2, int y2) {
        return sqrt((x1 - x2 )*(x1 - x2) + (y1 - y2) * (y1 - y2) );
    }

    /**
     * Integer Newton iteration that starts from a guess no smaller than the root (x itself, or 100
     * for small x) and stops when the estimate stops falling. For example, 25 goes 100, 50, 25,
     * 13, 7, 5, 5 and returns 5. Zero or negative input gives 0.
     */
    public static final int sqrt(int x) {
        if (x > 0) {
            int root       =  x > 100 ? x : 100;
            int lastRoot;

            do {
                lastRoot = root;
                root = (root + x / root) >> 1;
            } while (root < lastRoot);

            return lastRoot;
        } else {
            return 0;
        }
    }

    public final void draw(Graphics g, int x, int y)
    {
        // Anchor 3 centres the image on the given point.
        g.drawImage(image, x, y, 3);
    }
}
