// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;

/**
 * A client's session with the server. The stand-in server runs in the same process, so connect()
 * boots it and signs the user on there; the stand-in keeps no passwords, so none is checked. The
 * host is given as "name" or "name/server".
 */
public class MXSession {

	private String host;
	private String userName;
	private String password;
	private UserInfo userInfo;

	/** A new, unconnected session. */
	public static MXSession getSession() {
		return new MXSession();
	}

	/** A session already signed on as the user (the web client's). */
	public MXSession(UserInfo userInfo) {
		this.userInfo = userInfo;
		this.userName = userInfo.getUserName();
	}

	public MXSession() {
	}

	public void setHost(String host) {
		this.host = host;
	}

	/** The host name, without the server part. */
	public String getHost() {
		if (host == null) {
			return null;
		}
		int slash = host.indexOf('/');
		return slash < 0 ? host : host.substring(0, slash);
	}

	/** The server part of the host ("name/server"), or null when none was given. */
	public String getServer() {
		if (host == null) {
			return null;
		}
		int slash = host.indexOf('/');
		return slash < 0 ? null : host.substring(slash + 1);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Boots the in-process server and signs the user on. */
	public void connect() throws MXException, RemoteException {
		if (userName == null || userName.length() == 0) {
			throw new IllegalStateException("No user name to connect with");
		}
		MXServer.getMXServer();
		userInfo = new UserInfo(userName.toUpperCase(), null);
	}

	public UserInfo getUserInfo() throws MXException, RemoteException {
		return connected();
	}

	private UserInfo connected() throws MXException {
		if (userInfo == null) {
			throw new IllegalStateException("The session is not connected");
		}
		return userInfo;
	}

	/** A set of the object for the signed-on user. */
	public MboSetRemote getMboSet(String objectName) throws MXException, RemoteException {
		return MXServer.getMXServer().getMboSet(objectName, connected());
	}

	/** The server's service of that name (MAXVARS, an app service, ...). */
	public Object lookup(String name) throws MXException, RemoteException {
		connected();
		return MXServer.getMXServer().lookup(name);
	}

	public MXServerRemote getMXServerRemote() throws MXException, RemoteException {
		connected();
		return MXServer.getMXServer();
	}
}
