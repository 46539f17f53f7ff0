/**
 * A grid point with a marked flag.
 */
public final class Point
{
    public int number;
    public int attribute;
    public boolean marked;

    public Point(int x, int y)
    {
        number = 0;

        attribute = 0;
        marked = false;
        number = x;
        attribute = y;
    }
}
