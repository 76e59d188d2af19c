/*
 * Set for map resource layers that creates each fetched or added row as a PlusSMapServiceLayer and
 * is exposed remotely through PlusSLayersSetRemote.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.pluss.app.plussgis.PlusSLayersSetRemote;
import psdi.util.MXException;

public class PlusSMapResourceLayerSet extends MboSet implements PlusSLayersSetRemote {

    public PlusSMapResourceLayerSet(MboServerInterface msi) throws RemoteException {
        super(msi);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusSMapServiceLayer(ms);
    }

}
