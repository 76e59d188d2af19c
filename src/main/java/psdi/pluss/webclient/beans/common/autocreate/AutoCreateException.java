/*
 * Checked exception for auto-create failures, carrying an error code and an optional message
 * group, key and parameters.
 */
package psdi.pluss.webclient.beans.common.autocreate;

public class AutoCreateException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public enum AutoCreateErrorCode {
		/**
		 * The only code defined so far.
		 */
		MISSING_CONFIGURATION;
	}

	private AutoCreateErrorCode errorCode;
	private String errorKey;
	private String errorGroup;

	/**
	 * Starts empty so getParams does not return null unless null is set or passed in.
	 */
	private String[] params = new String[0];

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorGroup() {
		return errorGroup;
	}

	public void setErrorGroup(String errorGroup) {
		this.errorGroup = errorGroup;
	}

	/**
	 * Leaves the group and key null.
	 */
	public AutoCreateException(AutoCreateErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * The params array is stored as given, not copied.
	 */
	public AutoCreateException(AutoCreateErrorCode errorCode, String errorGroup, String errorKey, String[] params) {
		this.errorCode = errorCode;
		this.errorKey  = errorKey;
		this.errorGroup = errorGroup;
		this.params = params;
	}
	
	public AutoCreateErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(AutoCreateErrorCode errorCode) {
		this.errorCode = errorCode;
	}

}
