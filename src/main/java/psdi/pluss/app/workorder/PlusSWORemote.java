/*
 * Remote view of the extended work order, adding holder-based locking and service address
 * inheritance from a parent.
 */
package psdi.pluss.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.util.MXException;

public interface PlusSWORemote extends WORemote {
	boolean lock(Object owner) throws RemoteException;

	void unlock(Object owner) throws RemoteException;

	int inheritfromparent() throws MXException, RemoteException;

}
