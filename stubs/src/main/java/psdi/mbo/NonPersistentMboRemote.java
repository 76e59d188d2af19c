// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

public interface NonPersistentMboRemote extends MboRemote {

	void setNewMbo(boolean newMbo) throws RemoteException;
}
