/*
 * Holds one shared logger named "maximo.pluss.gis", fetched from the logger factory when the class
 * loads; getLogger returns it to every caller.
 */
package psdi.pluss.util;

import java.io.Serializable;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Gives access to the gis Logger
 */
public class SpatialLogger implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private static MXLogger gisLogger;
         
    static
    {
        gisLogger = MXLoggerFactory.getLogger("maximo.pluss.gis");
    }
 
         
    public static MXLogger getLogger()
    {
        return gisLogger;
     }
}
