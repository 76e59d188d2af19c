// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Reading a record's values. */
public interface MboAccessInterface {

	boolean isNull(String attribute) throws MXException, RemoteException;
}
