/*
 * Integer codes that geometry classes return from getGeometryType.
 */
package psdi.pluss.mbo.helper;

public interface GISGeometryType
{
    public static final int GEOMETRYPOINT = 0;
    public static final int GEOMETRYPOLYLINE = 1;
    public static final int GEOMETRYPOLYGON = 2;
}
