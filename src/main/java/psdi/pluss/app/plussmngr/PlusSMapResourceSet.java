package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapResourceSet extends MboSet implements PlusSMapResourceSetRemote {

    public PlusSMapResourceSet(MboServerInterface msi) throws RemoteException {
        super(msi);
    }

    /**
     * Every fetched or added row of this set is created as a PlusSMapResource object.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusSMapResource(ms);
    }

}
