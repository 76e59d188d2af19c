/*
 * Marker action with no fields; its type name alone identifies the request.
 */
package psdi.pluss.common.action;

public class DiscardMXAction extends MXGISAction {
	public static final String TYPE = DiscardMXAction.class.getName();
	
	public DiscardMXAction() {
	}

}
