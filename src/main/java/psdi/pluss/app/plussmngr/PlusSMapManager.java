/*
 * Map manager record whose delete also deletes its PLUSSMAPSITES, PLUSSMAPSERVICE and
 * PLUSSGEOCODESERVICE child sets, using the same access modifier.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapManager extends Mbo implements PlusSMapManagerRemote {

	public PlusSMapManager(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void delete(long accessModifier) throws MXException, RemoteException {
		// The record itself is marked deleted first, then each child set in turn.
		super.delete(accessModifier);
		getMboSet("PLUSSMAPSITES").deleteAll(accessModifier);
		getMboSet("PLUSSMAPSERVICE").deleteAll(accessModifier);
		getMboSet("PLUSSGEOCODESERVICE").deleteAll(accessModifier);
	}
}
