/*
 * Ties each context a map can be opened in to a string value that toString returns and fromValue
 * parses back, ignoring case.
 */
package psdi.pluss.gis.util;

public enum OpenMapContext {

	MAP_TAB ("maptab"), OPEN_MAP_DIALOG ("lookup"), 
	OPEN_MAP_DIALOG_QUERY_FILTER("lookupqueryfilter"),
	OPEN_MAP_DIALOG_FILTER_AUTO_SELECT("lookupfilterautoselect"),
	OPEN_MAP_DIALOG_FEATURE_CLASS("lookupfeatureclass");
	
	private String value;
	
	private OpenMapContext(String value)
	{
		this.value = value;
		
	}
	
	/**
	 * Unknown or null values yield MAP_TAB instead of failing, e.g. "LOOKUP" gives
	 * OPEN_MAP_DIALOG.
	 */
	public static OpenMapContext fromValue(String v)
	{
		for (OpenMapContext openMapContext : OpenMapContext.values()) {
			if (openMapContext.value.equalsIgnoreCase(v)) {
				return openMapContext;
			}
		}
		//default return MAP_TAB
		return MAP_TAB;
		
	}
	
	@Override
	public String toString()
	{
		return this.value;
	}
}
