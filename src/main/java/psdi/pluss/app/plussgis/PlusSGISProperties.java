/*
 * Holds ArcGIS and ArcSDE connection settings, read from mxe.spatial server properties into static
 * fields shared across the JVM. loadGisProperties must run before the getters, which return null
 * until then. It trims each value and throws an MXApplicationException naming the first property
 * that is missing or blank. Properties are read in a fixed order, so a failure leaves earlier
 * fields updated and later ones at their previous values.
 */
package psdi.pluss.app.plussgis;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class PlusSGISProperties {

    private static String server = null;
    private static String domain = null;
    private static String username = null;
    private static String password = null;
    private static String mapobject = null;
    private static String sdeServer = null;
    private static String sdeInstance = null;
    private static String sdeDatabase = null;
    private static String sdeUsername = null;
    private static String sdePassword = null;
    private static String sdeVersion = null;
    
    
    public static void loadGisProperties(MXServer mxServer) throws MXApplicationException {

        MXLogger logger = MXLoggerFactory.getLogger("psdi.pluss.gis");

        logger.debug("Loading GIS properties");
        
        // Example: a value of " gis01 " is stored as "gis01". An unset or all-space value throws
        // ARCGIS_SERVER_NULL before any other property is read.
        server = mxServer.getProperty("mxe.spatial.arcgis.server");
        if (server==null || server.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCGIS_SERVER_NULL");
        else
            server = server.trim();
        
        domain = mxServer.getProperty("mxe.spatial.arcgis.domain");
        if (domain==null || domain.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCGIS_DOMAIN_NULL");
        else
            domain = domain.trim();
        
        username = mxServer.getProperty("mxe.spatial.arcgis.username");
        if (username==null || username.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCGIS_USERNAME_NULL");
        else
            username = username.trim();            
        
        // Only blankness is checked, and the value is trimmed like the others, so leading or
        // trailing spaces in a password are dropped.
        password = mxServer.getProperty("mxe.spatial.arcgis.password");
        if (password==null || password.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCGIS_PASSWORD_NULL");
        else
            password = password.trim();
        
        mapobject = mxServer.getProperty("mxe.spatial.arcgis.mapobject");
        if (mapobject==null || mapobject.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCGIS_MAPOBJECT_NULL");
        else
            mapobject = mapobject.trim();          

        // ArcSDE settings are read in the order database, instance, username, password, version,
        // then server. That order decides which error is reported when several of them are
        // missing.
        sdeDatabase = mxServer.getProperty("mxe.spatial.arcsde.database");
        if (sdeDatabase==null || sdeDatabase.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_DATABASE_NULL");
        else
            sdeDatabase = sdeDatabase.trim();

        sdeInstance = mxServer.getProperty("mxe.spatial.arcsde.instance");
        if (sdeInstance==null || sdeInstance.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_INSTANCE_NULL");
        else
            sdeInstance = sdeInstance.trim();
        
        sdeUsername = mxServer.getProperty("mxe.spatial.arcsde.username");
        if (sdeUsername==null || sdeUsername.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_USERNAME_NULL");
        else
            sdeUsername = sdeUsername.trim();        
        
        sdePassword = mxServer.getProperty("mxe.spatial.arcsde.password");
        if (sdePassword==null || sdePassword.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_PASSWORD_NULL");
        else
            sdePassword = sdePassword.trim();
        
        sdeVersion = mxServer.getProperty("mxe.spatial.arcsde.version");
        if (sdeVersion==null || sdeVersion.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_VERSION_NULL");
        else
            sdeVersion = sdeVersion.trim();
        
        sdeServer = mxServer.getProperty("mxe.spatial.arcsde.server");
        // This is the last check, so once it passes all eleven fields hold trimmed, non-empty
        // values.
        if (sdeServer==null || sdeServer.trim().length()==0)
            throw new MXApplicationException("plussgis", "ARCSDE_SERVER_NULL");
        else
            sdeServer = sdeServer.trim();
        
        
        
    }
    /**
     * Returns the domain
     * @return the domain
     */
    public static String getDomain() {
        // Each getter returns whatever the last load stored. With no load yet it returns null;
        // after a failed load it may return an older value.
        return domain;
    }
    
    /**
     * Returns the mapObject
     * @return the mapObject
     */
    public static String getMapobject() {
        return mapobject;
    }
    
    /**
     * Returns the password
     * @return the password
     */
    public static String getPassword() {
        return password;
    }
    
    /**
     * Returns the server
     * @return the server
     */
    public static String getServer() {
        return server;
    }
    
    /**
     * Returns the username
     * @return the username
     */
    public static String getUsername() {
        return username;
    }

    
    public static String getSdeDatabase() {
        // Each ArcSDE getter likewise returns null until loadGisProperties has read its property.
        return sdeDatabase;
    }
    
    public static String getSdeInstance() {
        return sdeInstance;
    }
    
    public static String getSdePassword() {
        return sdePassword;
    }
    
    public static String getSdeServer() {
        return sdeServer;
    }
    
    public static String getSdeUsername() {
        return sdeUsername;
    }
    
    public static String getSdeVersion() {
        return sdeVersion;
    }    
    
}
