package psdi.pluss.common.action;

/**
 * Message and parameters both start null, so handlers must cope when either is never set.
 */
public class HandleErrorAction extends MXGISAction {

	public static final String TYPE = HandleErrorAction.class.getName();
	
	/*Show the string encoded message identified by message*/
	private String message = null;
	/*
	 * The parameters to be substituted for the above message
	 */
	private String parameters[] = null;
	
	public String getMessage() {
		return message;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	public HandleErrorAction() {
		
	}

}
