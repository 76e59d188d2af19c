package psdi.pluss.common.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SelectionList A two level map. Table name <-> A list mxIds within that table
 */
public class SelectionList {

	private HashMap selMap = new HashMap(5);
	
	public List getSelection(String tableName) {
		// Names are upper-cased, so asset and ASSET share one list. A miss adds an empty list, so
		// tables that were only read still appear in getSelectedTables.
		ArrayList sel = (ArrayList)selMap.get(tableName.toUpperCase());
		if (sel == null) {
			sel = new ArrayList();
			selMap.put(tableName.toUpperCase(), sel);
		}
		return sel;
	}
	public void addToSelection(String tableName, Integer mxId) {
		getSelection(tableName).add(mxId);
	}
	
	public List getSelectedTables() {
		return new ArrayList(selMap.keySet());
	}
}
