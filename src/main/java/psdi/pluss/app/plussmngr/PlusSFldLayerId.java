package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * This class overrides the validate method so that the table domain validation is skipped.
 */
public class PlusSFldLayerId extends MAXTableDomain {

    public PlusSFldLayerId(MboValue mbo) {
        super(mbo);
    }

    // Override the base method and don't do anything;
    @Override
    public void validate() throws MXException, RemoteException {
        // The table check never runs, so a value missing from the lookup table is stored as typed.
        return;
    }
}
