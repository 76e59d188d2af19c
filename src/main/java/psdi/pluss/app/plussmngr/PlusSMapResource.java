/*
 * Map resource record with no behaviour beyond the base record class.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusSMapResource extends Mbo implements PlusSMapResourceRemote {

	public PlusSMapResource(MboSet ms) throws RemoteException {
		super(ms);
	}
}
