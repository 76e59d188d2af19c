/*
 * Service request set whose getMboInstance builds a PlusSSR for each record it loads, so its
 * records carry the locking, link and service address behavior.
 */
package psdi.pluss.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.SRSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSSRSet extends SRSet implements PlusSSRSetRemote {

    public PlusSSRSet(MboServerInterface ms) throws MXException, RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusSSR(ms);
    }

}
