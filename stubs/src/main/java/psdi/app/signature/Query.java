// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The host's Query row. */
public class Query extends Mbo implements QueryRemote {

	public Query(MboSet ms) throws RemoteException {
		super(ms);
	}
}
