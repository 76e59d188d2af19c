// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.iface.mic;

import org.jdom.Element;

/** One object of an integration message: its element, holding one element per attribute. */
public class StructureObject {

	private final Element data;

	public StructureObject(Element data) {
		this.data = data;
	}

	/** The object's element. */
	public Element getCurrentData() {
		return data;
	}

	/** The attribute's text, or null when the object has no such attribute. */
	public String getCurrentDataAsString(String name) {
		Element attribute = data.getChild(name, data.getNamespace());
		return attribute == null ? null : attribute.getText();
	}

	/** True when the attribute is missing or empty. */
	public boolean isCurrentDataNull(String name) {
		String value = getCurrentDataAsString(name);
		return value == null || value.length() == 0;
	}
}
