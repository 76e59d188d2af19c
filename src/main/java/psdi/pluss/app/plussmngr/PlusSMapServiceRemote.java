package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote view of a map service: copying the layers chosen in the layer dialog.
 */
public interface PlusSMapServiceRemote extends MboRemote {

	public void copyLayers(MboSetRemote ms) throws RemoteException, MXException;
}
