// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.txn;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Sets joined in one transaction are saved and committed together. */
public interface MXTransaction {

	void add(Object mboSet) throws RemoteException;

	void save() throws MXException, RemoteException;
}
