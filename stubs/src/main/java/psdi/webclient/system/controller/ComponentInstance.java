// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import psdi.webclient.system.session.WebClientSession;

/**
 * One element of a page: an id, its properties (from the presentation table, or set at run time)
 * and the control that holds it. The stand-in draws nothing.
 */
public class ComponentInstance {

	private String id;
	private WebClientSession webClientSession;
	private AppInstance app;
	private ControlInstance parentControl;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	/** Called by the stand-in when it builds the page from the presentation table. */
	void setup(WebClientSession session, AppInstance app, String id, ControlInstance parentControl, Map<String, String> props) {
		this.webClientSession = session;
		this.app = app;
		this.id = id;
		this.parentControl = parentControl;
		if (props != null) {
			properties.putAll(props);
		}
	}

	public String getId() {
		return id;
	}

	public WebClientSession getWebClientSession() {
		return webClientSession;
	}

	/** The application this element belongs to. */
	AppInstance getApp() {
		return app;
	}

	/** The control this element belongs to; null for an application or a dialog. */
	public ControlInstance getParentControl() {
		return parentControl;
	}

	/** The property's value, or null when the element has none. */
	public String getProperty(String name) {
		return properties.get(name.toLowerCase());
	}

	public void setProperty(String name, String value) {
		properties.put(name.toLowerCase(), value);
	}

	/** Nothing to prepare: the stand-in keeps no render state. */
	public void initialize() {
	}
}
