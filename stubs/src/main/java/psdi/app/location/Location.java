// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** The host's Location row. */
public class Location extends Mbo implements LocationRemote {

	public Location(MboSet ms) throws RemoteException {
		super(ms);
	}
}
