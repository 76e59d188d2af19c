/*
 * Base class for field-level value adapters in this module. It gives subclasses local lookups of
 * the PLUSSGIS and PLUSSSRVAD services, and a helper that adds the PLUSS prefix to a name when the
 * owning mbo's name lacks it.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.pluss.app.plussgis.PlusSGISServiceRemote;
import psdi.pluss.app.plusssrvad.PlusSServiceAddressServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public abstract class PlusSMboValueAdapter extends MboValueAdapter {
    private static final String PLUS_PREFIX = "PLUSS";

    public PlusSMboValueAdapter() {
        super();
    }

    public PlusSMboValueAdapter(MboValue mbov) {
        super(mbov);
    }

    public PlusSGISServiceRemote getGisSvc() throws RemoteException, MXException {
        // The lookup runs again on every call; the service reference is not cached.
        return (PlusSGISServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSGIS");
    }

    public PlusSServiceAddressServiceRemote getServiceAddressSvc() throws RemoteException, MXException {
        return (PlusSServiceAddressServiceRemote) MXServer.getMXServer().lookupLocal("PLUSSSRVAD");
    }

    /**
     * Example: on an mbo named ASSET, prefix("ADDR") returns "PLUSSADDR"; on PLUSSASSET it returns
     * "ADDR" unchanged. The startsWith check is case-sensitive.
     */
    protected String prefix(String arg) {
        if (!getMboValue().getMbo().getName().startsWith(PLUS_PREFIX)) {
            arg = PLUS_PREFIX + arg;
        }
        return arg;
    }
}
