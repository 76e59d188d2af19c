/*
 * Set of map site records. getMboInstance makes each row a PlusSMapSite, so every row it builds
 * takes its MAPNAME from the owner.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapSiteSet extends MboSet implements PlusSMapSiteSetRemote {

	public PlusSMapSiteSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSMapSite(ms);
	}

}
