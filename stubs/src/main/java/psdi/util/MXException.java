// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

import psdi.server.MXServer;

/** A host error: message group, key and parameters; the text comes from the registered messages. */
public class MXException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorGroup;
	private final String errorKey;
	private final Object[] parameters;

	public MXException(String group, String key) {
		this(group, key, null, null);
	}

	public MXException(String group, String key, Throwable cause) {
		this(group, key, null, cause);
	}

	public MXException(String group, String key, Object[] params) {
		this(group, key, params, null);
	}

	public MXException(String group, String key, Object[] params, Throwable cause) {
		super(group + "#" + key, cause);
		this.errorGroup = group;
		this.errorKey = key;
		this.parameters = params == null ? new Object[0] : params;
	}

	public String getErrorGroup() {
		return errorGroup;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public Object[] getParameters() {
		return parameters;
	}

	/** The registered text for group/key with its parameters, or "group#key". */
	@Override
	public String getMessage() {
		return MXServer.messageText(errorGroup, errorKey, parameters);
	}
}
