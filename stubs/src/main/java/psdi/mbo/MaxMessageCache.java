// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

/** Hands out the registered messages (MAXMESSAGES). */
public class MaxMessageCache {

	public MaxMessage getMaxMessage(String group, String key) {
		return new MaxMessage(group, key);
	}
}
