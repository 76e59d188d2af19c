// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

/** The data dictionary: here only its translator of synonym values. */
public class DataDictionary {

	private final Translate translator = new Translate();

	public Translate getTranslator() {
		return translator;
	}
}
