/*
 * Mbo set for layer rows; getMboInstance makes each row a PlusSLayers, so that class's add
 * defaults apply to new rows.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSLayersSet extends MboSet implements PlusSLayersSetRemote {

	public PlusSLayersSet(MboServerInterface msi) throws RemoteException {
		super(msi);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException,
			RemoteException {
		return new PlusSLayers(ms);
	}
	
	
}
