/**
 * A card: its number, its attribute and whether it is marked for replacement.
 */
public final class Point
{
    public int number;
    public int attribute;
    public boolean marked;

    public Point(int number, int attribute)
    {
        this.number = number;
        this.attribute = attribute;
    }
}
