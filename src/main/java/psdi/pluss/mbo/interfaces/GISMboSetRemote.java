/*
 * Remote record-set interface that adds a lookup of the feature class coordinate system id.
 */
package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface GISMboSetRemote extends MboSetRemote
{
    public int getFeatureClassCoordinateSystemId() throws MXException, RemoteException;
}
