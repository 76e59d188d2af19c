// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

import psdi.server.MXServer;

/** Bidirectional text support: on when the system property mxe.bidi.enabled is 1. */
public class BidiUtils {

	public static boolean isBidiEnabled() {
		return "1".equals(MXServer.getMXServer().getProperty("mxe.bidi.enabled"));
	}

	/** Wraps the value in left-to-right marks so it reads in order inside a right-to-left text. */
	public static String buildAndPush(String object, String attribute, String value, String langCode)
			throws java.rmi.RemoteException {
		return value == null ? null : "\u202A" + value + "\u202C";
	}
}
