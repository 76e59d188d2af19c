// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** MAXVARS values, for an organization or site (null or "" for system-wide ones). */
public interface MaxVarServiceRemote extends AppServiceRemote {

	String getString(String varName, String orgOrSite) throws MXException, RemoteException;

	int getInt(String varName, String orgOrSite) throws MXException, RemoteException;

	boolean getBoolean(String varName, String orgOrSite) throws MXException, RemoteException;
}
