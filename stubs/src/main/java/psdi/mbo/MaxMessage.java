// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import psdi.server.MXServer;

/** A registered message of a group and key. */
public class MaxMessage {

	private final String group;
	private final String key;

	MaxMessage(String group, String key) {
		this.group = group;
		this.key = key;
	}

	/** The text with {0}, {1} ... replaced by the parameters. */
	public String getMessage(Object... params) {
		return MXServer.messageText(group, key, params);
	}
}
