/*
 * Line-string geometry held as an array of points, built from a start and end pair or from a given
 * array, and grown one point at a time by copying into a longer array; toString joins each point's
 * text with ", ".
 */
package psdi.pluss.mbo.helper;

public class GISPolyline implements GISGeometry
{
    private GISPoint[] points;

    public GISPolyline(GISPoint start, GISPoint end)
    {
        this.points = new GISPoint[2];
        this.points[0] = start;
        this.points[1] = end;
    }
    
    public GISPolyline(GISPoint[] points)
    {
        // Stores the caller's array reference, so a null array makes addPoint and toString fail.
        this.points = points;
    }

    public void addPoint(GISPoint point)
    {
        /* First create the new array */
        GISPoint[] aux = new GISPoint[this.points.length +1];
        
        /* Now add all the existing points */
        for (int i=0; i<this.points.length; i++)
            aux[i] = this.points[i];
        
        /* Now set the last point to be the point */
        aux[aux.length - 1] = point;
        this.points = aux;
        
    }
    
    private boolean existsNullPoints(GISPoint[] points)
    {
        for (GISPoint p: points)
            if (p == null) return true;
        return false;
    }

    public int getGeometryType()
    {
        return GISGeometryType.GEOMETRYPOLYLINE;
    }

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
            // The separator goes only between points, so two points give "p0, p1" with no trailing
            // comma.
            if (i < this.points.length-1)
                buff.append(", ");
        }
        return buff.toString();
    }

    @Override
    public String getSTGeometryType()
    {
        return "linestring";
    }
}
