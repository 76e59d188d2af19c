package psdi.pluss.common.action;

/**
 * Same fields as HandleErrorAction, but a separate type, so a handler can tell them apart by type.
 */
public class HandleMessageAction extends MXGISAction {

	public static final String TYPE = HandleMessageAction.class.getName();
	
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

	public HandleMessageAction() {
		
	}

}
