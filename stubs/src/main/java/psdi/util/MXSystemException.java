// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

public class MXSystemException extends MXException {

	private static final long serialVersionUID = 1L;

	public MXSystemException(String group, String key) {
		super(group, key);
	}

	public MXSystemException(String group, String key, Throwable cause) {
		super(group, key, cause);
	}

	public MXSystemException(String group, String key, Object[] params) {
		super(group, key, params);
	}

	public MXSystemException(String group, String key, Object[] params, Throwable cause) {
		super(group, key, params, cause);
	}
}
