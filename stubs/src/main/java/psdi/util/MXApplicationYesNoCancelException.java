// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * Thrown to ask the user a question. The answer is recorded for the question's id in the user's
 * session; getUserInput reads it (NULL until answered).
 */
public class MXApplicationYesNoCancelException extends MXApplicationException {

	private static final long serialVersionUID = 1L;

	public static final int NULL = -1;
	public static final int OK = 2;
	public static final int CANCEL = 4;
	public static final int YES = 8;
	public static final int NO = 16;

	private final String id;

	public MXApplicationYesNoCancelException(String id, String group, String key) {
		this(id, group, key, null);
	}

	public MXApplicationYesNoCancelException(String id, String group, String key, Object[] params) {
		super(group, key, params);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static int getUserInput(String id, MXServer server, UserInfo userInfo) {
		return userInfo.getUserInput(id);
	}
}
