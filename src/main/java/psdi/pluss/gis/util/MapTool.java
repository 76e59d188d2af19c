/*
 * Ties each supported map tool to the tool name used on the JavaScript side, and turns such a name
 * back into its tool.
 */
package psdi.pluss.gis.util;

/*
 * Enum of the tools that are supported by MAP.
 */
public enum MapTool {
	NAVIGATION ("NavigationTools"),
	IDENTIFY ("IdentifyTools"),
	MAP_CONTENT ("TOCTools"),
	DRAW_AND_MEASURE ("DrawingTools"),
	OVERVIEW ("OverviewTools"),
	SELECTION ("SelectionTools"),
	QUERY_BY_ATTRIBUTE ("QueryByAttributes"),
	RESULT_TREE_VIEW ("ResultTreeView"),
	EXPORT ("ExportTools"),
	UPDATE_GIS_LIST ("UpdateGISList"),
	UPDATE_MX_LIST ("UpdateMXList"),
	LINK ("LinkerTools"),
	PRINT ("PrintingTools"),
	FIND_ADDRESS ("GeocodingTools"),
	EDIT_TOOL ("EditingTools"),
	MERGE_LIST ("MergeMXGISLists"),
	HELP ("Help");
	
	private String javascriptToolName;
	
	private MapTool (String javascriptToolName) {
		this.javascriptToolName = javascriptToolName;
	}
	
	public String getJavascriptToolName() {
		return javascriptToolName;
	}
	
	public static MapTool fromValue(String v) {
		for (MapTool mapTool:MapTool.values()) {
			if (mapTool.javascriptToolName.equalsIgnoreCase(v)) {
				return mapTool;
			}
		}
		// Reached when no name matches, ignoring case, including for null, since equalsIgnoreCase
		// returns false for it; the exception message is the unmatched input.
		throw new IllegalArgumentException(v);
	}
}
