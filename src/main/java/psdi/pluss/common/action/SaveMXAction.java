package psdi.pluss.common.action;

/*
 * Tell the handler to perform save operation.
 */
public class SaveMXAction extends MXGISAction {
	/**
	 * Has no fields and no declared constructor. The type alone carries the request.
	 */
	public static final String TYPE = SaveMXAction.class.getName();
}
