// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.iface.mic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An integration message over its JDOM document: root, then a "...Set" element, then the object
 * elements (or the root itself when there is no set). Each object element holds one element per
 * attribute and one per child object, which holds its own attributes likewise. The calls work on
 * the current object, at first the message's first object.
 */
public class StructureData {

	private final Document document;
	private Element current;

	public StructureData(Document document) {
		this.document = document;
		breakData();
	}

	/** The message from its XML text. */
	public StructureData(byte[] xml) throws JDOMException, IOException {
		this(new SAXBuilder().build(new ByteArrayInputStream(xml)));
	}

	/** Makes the message's first object current again. */
	public void breakData() {
		Element root = document.getRootElement();
		current = root;
		for (Object child : root.getChildren()) {
			Element set = (Element) child;
			if (set.getName().endsWith("Set") && !set.getChildren().isEmpty()) {
				current = (Element) set.getChildren().get(0);
				break;
			}
		}
	}

	/** The current object's child objects of this name, as StructureObjects. */
	public List getChildrenData(String name) {
		List<StructureObject> children = new ArrayList<StructureObject>();
		for (Object child : current.getChildren(name, namespace())) {
			children.add(new StructureObject((Element) child));
		}
		return children;
	}

	/** Removes the current object's child objects of this name. */
	public void removeChildren(String name) {
		current.removeChildren(name, namespace());
	}

	/** Adds an empty child object of this name to the current object; it becomes current when makeCurrent. */
	public void createChildrenData(String name, boolean makeCurrent) {
		Element child = new Element(name, namespace());
		current.addContent(child);
		if (makeCurrent) {
			current = child;
		}
	}

	/** Makes the current object's parent object current. */
	public void setParentAsCurrent() {
		if (current.getParentElement() != null) {
			current = current.getParentElement();
		}
	}

	/** Sets the current object's attribute (its element, added when missing) to the value. */
	public void setCurrentData(String name, String value) {
		attribute(name).setText(value == null ? "" : value);
	}

	public void setCurrentData(String name, int value) {
		setCurrentData(name, String.valueOf(value));
	}

	/** Sets the current object's attribute to null: its element stays, empty. */
	public void setCurrentDataNull(String name) {
		attribute(name).removeContent();
	}

	/** The message as UTF-8 XML. */
	public byte[] getDataAsBytes() {
		return new XMLOutputter(Format.getRawFormat()).outputString(document).getBytes(StandardCharsets.UTF_8);
	}

	private Element attribute(String name) {
		Element element = current.getChild(name, namespace());
		if (element == null) {
			element = new Element(name, namespace());
			current.addContent(element);
		}
		return element;
	}

	private Namespace namespace() {
		return current.getNamespace();
	}
}
