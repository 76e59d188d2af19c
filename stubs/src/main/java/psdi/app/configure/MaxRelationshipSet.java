// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/** The set of MAXRELATIONSHIP rows. */
public class MaxRelationshipSet extends MboSet implements MaxRelationshipSetRemote {

	public MaxRelationshipSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws RemoteException {
		return new Mbo(ms) {
		};
	}
}
