package psdi.pluss.gis.util;

/**
 * Constants to use with spatial servlet web context object
 */
public class WebContextConstants {

	// Linker results from MAP
	public enum LinkerConstants {
		LINKER_RESULTS, LINKABLE_WEBLAYERS_LIST
	}

	public enum PrintingConstants {
		PRINTING_IMAGE
	}

	private WebContextConstants() {
		throw new AssertionError("This class should not be constructed.");
	}
}
