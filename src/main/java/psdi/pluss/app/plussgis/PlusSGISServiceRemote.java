/*
 * Remote interface of the GIS service, exposing its field-to-object mappings and display names.
 * Each method declares RemoteException because calls may cross a remote boundary.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import psdi.server.AppServiceRemote;

public interface PlusSGISServiceRemote extends AppServiceRemote {
    
    public String mboForGisField(String gisField) throws RemoteException;
    
    public String gisFieldForMbo(String mboName) throws RemoteException;
    
    public Set<Map.Entry<String, String>> gisFieldsMapping() throws RemoteException;
    
    public String mboSetName(String mboName) throws RemoteException;

}
