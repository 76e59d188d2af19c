package psdi.pluss.mbo.helper;

public class GISPoint implements GISGeometry
{
    private double x;
    private double y;

    public GISPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return this.x;
    }

    public double getY()
    {
        return this.y;
    }

    public int getGeometryType()
    {
        return GISGeometryType.GEOMETRYPOINT;
    }

    @Override
    public String getSTGeometryType()
    {
        return "point";
    }

    /**
     * The point as WKT coordinates, x then y separated by one space: x 1.5, y 2.5 gives "1.5 2.5".
     */
    @Override
    public String toString()
    {
        return this.x + " " + this.y;
    }

    /**
     * Two points are equal when both coordinates are equal; null or another type is never equal.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof GISPoint)) return false;
        GISPoint p = (GISPoint) other;
        return Double.compare(this.x, p.x) == 0 && Double.compare(this.y, p.y) == 0;
    }

    @Override
    public int hashCode()
    {
        return 31 * Double.hashCode(this.x) + Double.hashCode(this.y);
    }
}
