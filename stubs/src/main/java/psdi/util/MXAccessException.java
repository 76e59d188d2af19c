// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.util;

/** Thrown when the user is not granted an option. */
public class MXAccessException extends MXApplicationException {

	private static final long serialVersionUID = 1L;

	public MXAccessException(String group, String key) {
		super(group, key);
	}

	public MXAccessException(String group, String key, Object[] params) {
		super(group, key, params);
	}
}
