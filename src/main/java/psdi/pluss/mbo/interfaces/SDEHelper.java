/*
 * Operations of a spatial data helper: assigning unique values and ids, creating, setting or
 * updating geometry, and checking storage support, versioned editing and whether data is
 * versioned. Every method may throw MXException or RemoteException.
 */
package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface SDEHelper
{
    public void setUniqueValue() throws MXException, RemoteException;
    
    public int getNewUniqueId() throws MXException, RemoteException;
    
    public void createRandomGeometry() throws MXException, RemoteException;
    
    public void setGeometry() throws MXException, RemoteException;
    
    public void updateGeometry() throws MXException, RemoteException;
    
    public boolean supportedGeometryStorage() throws MXException, RemoteException;
    
    public boolean versionedEditingSupported() throws MXException, RemoteException;
    
    public boolean isVersioned() throws MXException, RemoteException;

}
