package psdi.pluss.mbo.helper;

/**
 * Interface used to hold geometry types. Used to represent points, polylines and polygons.
 */
public interface GISGeometry
{
    /** The type of the geometry. */
    int getGeometryType();
    
    /** The ST Geometry type. */
    String getSTGeometryType();
    
    /** The points of the geometry as text, separated by commas. */
    String toString();
}
