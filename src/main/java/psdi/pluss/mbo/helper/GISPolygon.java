/*
 * Polygon geometry held as an array of points; addPoint builds a longer copy on each call, and
 * toString joins each point's text with ", ".
 */
package psdi.pluss.mbo.helper;

public class GISPolygon implements GISGeometry
{
    private GISPoint[] points;
    
    /**
     * Copies into an array one slot longer and puts the new point last, so each call copies every
     * point; the array given to the constructor must not be null.
     */
    public void addPoint(GISPoint point)
    {
        GISPoint[] aux = new GISPoint[this.points.length +1];
        for (int i=0; i<this.points.length; i++)
            aux[i] = this.points[i];
        aux[aux.length -1] = point;
        this.points = aux;
    }
    
    public int getGeometryType()
    {
        return GISGeometryType.GEOMETRYPOLYGON;
    }
    
    private boolean existsNullPoints(GISPoint[] thesePoints)
    {
        for (GISPoint p: thesePoints)
            if (p.equals(null)) return true;
        return false;
    }
    
    public GISPolygon(GISPoint[] points)
    {
        this.points = points;
    }
    
    /**
     * States whether the polygon is closed.
     */
    public boolean isClosed()
    {
        // Closed means the first and last points are equal by GISPoint.equals; it needs at least
        // one point, and a single point counts as closed.
        return (this.points[0].equals(this.points[this.points.length -1]));
    }
    
    /**
     * States the points of the polygon
     */
    public GISPoint[] getPoints()
    {
        return this.points;
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        for (int i=0; i<this.points.length; i++)
        {
            buff.append(this.points[i].toString());
            if (i < this.points.length-1)
                buff.append(", ");
        }
        return buff.toString();
    }

    @Override
    public String getSTGeometryType()
    {
        return "polygon";
    }
}
