// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** What a set asks of the server it lives on. */
public interface MboServerInterface {

	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	Connection getDBConnection(ConnectionKey key) throws MXException;

	void freeDBConnection(ConnectionKey key);
}
