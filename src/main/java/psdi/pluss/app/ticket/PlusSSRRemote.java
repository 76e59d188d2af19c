/*
 * Remote view of the extended service request, adding holder-based locking and service address
 * inheritance from a parent.
 */
package psdi.pluss.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.SRRemote;
import psdi.util.MXException;

public interface PlusSSRRemote extends SRRemote {

	boolean lock(Object owner) throws RemoteException;

	public void unlock(Object owner) throws RemoteException;

	int inheritfromparent() throws MXException, RemoteException;

}
