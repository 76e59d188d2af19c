/*
 * Service layer record with no behaviour of its own beyond the base Mbo.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusSServiceLayers extends Mbo implements PlusSServiceLayersRemote {

	public PlusSServiceLayers(MboSet ms) throws RemoteException {
		super(ms);
	}

}
