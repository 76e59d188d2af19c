/*
 * Callers add id strings to the returned list itself; a LinkedList keeps them in insertion order
 * and allows duplicates.
 */
package psdi.pluss.common.action;

import java.util.LinkedList;
import java.util.List;

public class UpdateListAction extends MXGISAction {
	
	public static final String TYPE = UpdateListAction.class.getName();
	
	private List<String> mxIds = new LinkedList<String>();
	
	public UpdateListAction() {
	}

	/**
	 * @return the mxIds
	 */
	public List<String> getMxIds() {
		return mxIds;
	}

}
