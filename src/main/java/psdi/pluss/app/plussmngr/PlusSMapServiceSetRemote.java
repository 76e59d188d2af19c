/*
 * Remote view of the map service set that exposes getNextUniqueId, which PlusSMapService.add casts
 * to and calls.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusSMapServiceSetRemote extends MboSetRemote {
	
	int getNextUniqueId () throws RemoteException, MXException;

}
