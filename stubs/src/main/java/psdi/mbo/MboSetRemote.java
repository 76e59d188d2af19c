// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.security.Profile;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/** A set of business object rows as the plug-in sees it. */
public interface MboSetRemote extends Remote {

	String getName() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	MboSetInfo getMboSetInfo() throws RemoteException;

	void setWhere(String where) throws MXException, RemoteException;

	String getWhere() throws RemoteException;

	String getCompleteWhere() throws MXException, RemoteException;

	void setQbe(String attribute, String value) throws MXException, RemoteException;

	void setQbe(String[] attributes, String[] values) throws MXException, RemoteException;

	void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

	void resetQbe() throws MXException, RemoteException;

	void setOrderBy(String orderBy) throws MXException, RemoteException;

	void reset() throws MXException, RemoteException;

	int count() throws MXException, RemoteException;

	int getSize() throws RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	MboRemote getMbo() throws RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboRemote moveFirst() throws MXException, RemoteException;

	MboRemote moveNext() throws MXException, RemoteException;

	MboRemote moveLast() throws MXException, RemoteException;

	void setNoNeedtoFetchFromDB(boolean noNeed) throws RemoteException;

	void setFlag(long flag, boolean state) throws RemoteException;

	void remove(MboRemote mbo) throws MXException, RemoteException;

	MboRemote moveTo(int index) throws MXException, RemoteException;

	int getCurrentPosition() throws RemoteException;

	MboRemote fetchNext() throws MXException, RemoteException;

	MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	MboRemote getZombie() throws RemoteException;

	String getString(String attribute) throws MXException, RemoteException;

	int getInt(String attribute) throws MXException, RemoteException;

	void setValue(String attribute, String value) throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	MboRemote add(long accessModifier) throws MXException, RemoteException;

	MboRemote addAtEnd() throws MXException, RemoteException;

	MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void deleteAll(long accessModifier) throws MXException, RemoteException;

	void undeleteAll() throws MXException, RemoteException;

	void deleteAndRemove(MboRemote mbo) throws MXException, RemoteException;

	void remove(int index) throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	void save(long flags) throws MXException, RemoteException;

	void commit() throws MXException, RemoteException;

	void clear() throws MXException, RemoteException;

	void close() throws MXException, RemoteException;

	void setMXTransaction(MXTransaction txn) throws RemoteException;

	MXTransaction getMXTransaction() throws RemoteException;

	Vector getSelection() throws MXException, RemoteException;

	void select(int index) throws MXException, RemoteException;

	Profile getProfile() throws RemoteException;

	void selectAll() throws MXException, RemoteException;

	void unselectAll() throws MXException, RemoteException;
}
