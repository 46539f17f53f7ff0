/**
 * A grid point with a marked flag.
 */
public final class Point
{
    public int posX;
    public int posY;
    public boolean marked;

    public Point(int x, int y)
    {
        posX = 0;

        posY = 0;
        marked = false;
        posX = x;
        posY = y;
    }
}
