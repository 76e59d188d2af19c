package psdi.pluss.mbo.interfaces;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.pluss.mbo.helper.GISGeometry;
import psdi.util.MXException;

public interface GISMboRemote extends MboRemote
{
    /**
     * Implemented by records that accept a GISGeometry such as a GISPolyline or GISPolygon.
     */
    public void setGeometry(GISGeometry geometry) throws MXException, RemoteException;
}
