/*
 * Application service that maps GIS key fields to Maximo object names in both directions, and
 * object names to display names. Both maps are filled from two fixed tables in init, and lookups
 * find nothing before init runs. Each of the five objects appears in both tables.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MboConstants;
import psdi.pluss.util.BijectiveHashMap;
import psdi.pluss.util.BijectiveMap;
import psdi.server.AppService;
import psdi.server.MXServer;

public class PlusSGISService extends AppService implements PlusSGISServiceRemote, MboConstants {

    /**
     * The left column is the GIS field and the right the object name. No value repeats on either
     * side, so each field has one object and each object one field.
     */
    private final String standardMapping[][] = {
                    {"MXASSETUID", "ASSET"},
                    {"MXLOCATIONSID", "LOCATIONS"},
                    {"MXTICKETUID", "SR"},
                    {"MXWORKORDERID", "WORKORDER"},
                    {"MXPLUSSSERVICEADDRESSID", "PLUSSSERVICEADDRESS"},
    };
    
    /**
     * Keys match the right column above, so mboSetName(mboForGisField("MXTICKETUID")) gives
     * "Service Requests".
     */
    private final String standardMboNames[][] = {
            {"ASSET", "Assets"},
            {"LOCATIONS", "Locations"},
            {"WORKORDER", "Work Order"},
            {"SR", "Service Requests"},
            {"PLUSSSERVICEADDRESS", "Service Addresses"},
    };    
    
    /* GIS field to mbo name */
    private BijectiveMap<String, String> fieldToMbo = new BijectiveHashMap<String, String>();
    /* Mbo name to mbo set name */
    private Map<String, String> mboNames = new HashMap<String, String>(0);
    
    /**
     * Create a new service with a server
     * @throws RemoteException on remote error
     */
    public PlusSGISService(MXServer msrv) throws RemoteException {
        super(msrv);
    }
    
    public PlusSGISService() throws RemoteException{
        super();
    }
    
    /**
     * Fills both maps; it must run before any lookup.
     */
    public void init() {
        super.init();
        
        
        for (String[] strings: standardMapping) {
            fieldToMbo.put(strings[0], strings[1]);
        }      

        for (String[] strings: standardMboNames) {
            mboNames.put(strings[0], strings[1]);
        }                      
    }

    @Override
    public String mboForGisField(String gisField) {
        // Fields are put on the left, so after init MXASSETUID gives ASSET, and
        // gisFieldForMbo("ASSET") gives MXASSETUID.
        return fieldToMbo.leftToRight(gisField);
    }
    
    @Override
    public String gisFieldForMbo(String mboName) {
        return fieldToMbo.rightToLeft(mboName);
    }
    
    @Override
    public Set<Map.Entry<String, String>> gisFieldsMapping() {
        return fieldToMbo.entrySet();
    }

    @Override
    public String mboSetName(String mboName) {
        // Plain HashMap lookup, so an unknown object name returns null.
        return mboNames.get(mboName);
    }
}
