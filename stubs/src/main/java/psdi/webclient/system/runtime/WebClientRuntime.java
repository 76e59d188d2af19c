// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.runtime;

import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientEvent;

/** The web client's runtime: its properties and the sending of events. */
public class WebClientRuntime {

	/** The web client property (a server property), or the default when it is not set. */
	public static String getWebClientProperty(String name, String defaultValue) {
		String value = MXServer.getMXServer().getProperty(name);
		return value == null ? defaultValue : value;
	}

	/** Sends the event: it is queued on its session and handled after the current one. */
	public static void sendEvent(WebClientEvent event) {
		event.getWebClientSession().queueEvent(event);
	}
}
