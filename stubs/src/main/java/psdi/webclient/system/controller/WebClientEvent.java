// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import psdi.webclient.system.session.WebClientSession;

/**
 * An event of the web client: its type (the name of the method that handles it), the id of its
 * target, its value, the control and component it came from, and the user's answer to the question
 * it raised (-1 until one is given).
 */
public class WebClientEvent {

	private final String type;
	private final String targetId;
	private final Object value;
	private final WebClientSession webClientSession;
	private ControlInstance sourceControl;
	private ComponentInstance sourceComponent;
	private int messageReturn = -1;

	public WebClientEvent(String type, String targetId, Object value, WebClientSession session) {
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.webClientSession = session;
	}

	public String getType() {
		return type;
	}

	public String getTargetId() {
		return targetId;
	}

	public Object getValue() {
		return value;
	}

	/** The value as text, null when there is none. */
	public String getValueString() {
		return value == null ? null : value.toString();
	}

	public WebClientSession getWebClientSession() {
		return webClientSession;
	}

	public void setSourceControl(ControlInstance control) {
		this.sourceControl = control;
	}

	public ControlInstance getSourceControlInstance() {
		return sourceControl;
	}

	public void setSourceComponent(ComponentInstance component) {
		this.sourceComponent = component;
	}

	public ComponentInstance getSourceComponentInstance() {
		return sourceComponent;
	}

	/** The answer the user gave to the question this event raised, or -1 while there is none. */
	public int getMessageReturn() {
		return messageReturn;
	}

	public void setMessageReturn(int answer) {
		this.messageReturn = answer;
	}
}
