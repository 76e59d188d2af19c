package psdi.pluss.common.action;

//Get MXList from the feature class
public class GetMXListAction extends MXGISAction {
	
	/**
	 * Equals what getType() returns, since both are the class name.
	 */
	public static final String TYPE = GetMXListAction.class.getName();
	
	public GetMXListAction() {
	}

}
