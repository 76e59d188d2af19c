/*
 * Remote record interface that adds a geometry and a group of spatial settings, each a setter and
 * getter pair: owner, object name, unique and geometry column names, database name, dblink,
 * registration id, spatial reference id and coordinate system id.
 */
package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.pluss.mbo.helper.GISGeometry;
import psdi.util.MXException;

public interface GISMboRemote extends MboRemote
{
    /**
     * The only setter declared to throw MXException as well as RemoteException, so its callers
     * must also handle business errors.
     */
    public void setGeometry(GISGeometry geometry) throws MXException, RemoteException;

    /** The geometry waiting to be saved, or null once the set has written it. */
    public GISGeometry getGeometry() throws RemoteException;

    public void setUniqueColumnName(String uniqueColumnName) throws RemoteException;

    public String getUniqueColumnName() throws RemoteException;

    public void setObjectOwner(String objectOwner) throws RemoteException;

    public String getObjectOwner() throws RemoteException;

    public void setObjectName(String objectName) throws RemoteException;

    public String getObjectName() throws RemoteException;

    public void setDblink(String dblink) throws RemoteException;

    public String getDblink() throws RemoteException;

    public void setRegistrationID(int registrationID) throws RemoteException;

    public int getRegistrationID() throws RemoteException;

    public void setGeometrycolumnName(String geometrycolumnName) throws RemoteException;

    public String getGeometrycolumnName() throws RemoteException;

    public void setSpatialReferenceId(int spatialReferenceId) throws RemoteException;

    public int getSpatialReferenceId() throws RemoteException;

    public void setCoordinateSystemId(int coordinateSystemId) throws RemoteException;

    public int getCoordinateSystemId() throws RemoteException;

    public void setDatabaseName(String databaseName) throws RemoteException;

    public String getDatabaseName() throws RemoteException;
}
