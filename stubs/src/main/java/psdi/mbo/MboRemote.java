// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/** A business object row as the plug-in sees it. */
public interface MboRemote extends Remote, MboAccessInterface {

	String getName() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboSetRemote getThisMboSet() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	MXTransaction getMXTransaction() throws RemoteException;

	String getString(String attribute) throws MXException, RemoteException;

	int getInt(String attribute) throws MXException, RemoteException;

	long getLong(String attribute) throws MXException, RemoteException;

	double getDouble(String attribute) throws MXException, RemoteException;

	boolean getBoolean(String attribute) throws MXException, RemoteException;

	Date getDate(String attribute) throws MXException, RemoteException;

	boolean isModified(String attribute) throws MXException, RemoteException;

	void setModified(boolean modified) throws RemoteException;

	boolean isNew() throws RemoteException;

	boolean toBeAdded() throws RemoteException;

	boolean toBeDeleted() throws RemoteException;

	boolean isSelected() throws RemoteException;

	void select() throws MXException, RemoteException;

	void setValue(String attribute, String value) throws MXException, RemoteException;

	void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, boolean value) throws MXException, RemoteException;

	void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, int value) throws MXException, RemoteException;

	void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, long value) throws MXException, RemoteException;

	void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, double value) throws MXException, RemoteException;

	void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attribute, Date value) throws MXException, RemoteException;

	void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException;

	void setValueNull(String attribute) throws MXException, RemoteException;

	void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException;

	void copyValue(MboRemote source, String[] sourceAttributes, String[] targetAttributes, long accessModifier)
			throws MXException, RemoteException;

	void setFieldFlag(String attribute, long flag, boolean state) throws RemoteException;

	void setFieldFlag(String[] attributes, long flag, boolean state) throws RemoteException;

	MboSetRemote getMboSet(String relationship) throws MXException, RemoteException;

	MboSetRemote getList(String attribute) throws MXException, RemoteException;

	MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException;

	MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException;

	MboSetRemote smartFindByObjectName(String objectName, String attribute, String value, boolean exact)
			throws MXException, RemoteException;

	void delete() throws MXException, RemoteException;

	void delete(long accessModifier) throws MXException, RemoteException;

	void undelete() throws MXException, RemoteException;

	MboRemote duplicate() throws MXException, RemoteException;

	void generateAutoKey() throws MXException, RemoteException;

	String getUniqueIDName() throws MXException, RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

	String getRecordIdentifer() throws MXException, RemoteException;

	boolean sigopGranted(String sigOption) throws MXException, RemoteException;

	boolean sigopGranted(String app, String sigOption) throws MXException, RemoteException;

	void sigOptionAccessAuthorized(String sigOption) throws MXException, RemoteException;

	void startCheckpoint() throws MXException, RemoteException;

	void rollbackToCheckpoint() throws MXException, RemoteException;
}
