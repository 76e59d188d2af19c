// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Told when a value is set. */
public interface MboValueListener {

	void init() throws MXException, RemoteException;

	void validate() throws MXException, RemoteException;

	void action() throws MXException, RemoteException;
}
