// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.script.industrysolution.content;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;
import org.jdom.Namespace;

import psdi.configure.Util;

/**
 * One table of an industry solution's content data: the element is named after the table and its
 * child elements are rows, each holding one element per column. insertRow turns a row into the
 * SQL that loads it into the table this element writes to (the element's name unless set).
 */
public class ISDataElement extends Element {

	private static final long serialVersionUID = 1L;

	/** Metadata of the database the content is loaded into. */
	protected Util util;

	/** The parts of the table's metadata, as Util.getAttributeMeta gives them. */
	protected TreeMap objectMeta;
	protected TreeMap attributes;
	protected TreeMap relationships;
	protected TreeMap nativeColumns;
	protected TreeMap nativeIndexes;

	/** The content file the element was read from. */
	protected File contentFile;

	private String tableName;

	public ISDataElement(String name, Namespace namespace) {
		super(name, namespace);
		tableName = name;
	}

	public ISDataElement(String name) {
		super(name);
		tableName = name;
	}

	public ISDataElement(String name, String uri) {
		super(name, uri);
		tableName = name;
	}

	public ISDataElement(String name, String prefix, String uri) {
		super(name, prefix, uri);
		tableName = name;
	}

	/**
	 * A table element with its metadata ($MAXOBJECT, $MAXATTRIBUTES, $MAXRELATIONSHIPS,
	 * $NATIVECOLUMNS, $NATIVEINDEXES parts), the file it comes from and the database's Util. When
	 * no attributes are given they are read through the Util.
	 */
	public ISDataElement(String name, TreeMap objectMeta, TreeMap attributes, TreeMap relationships, TreeMap nativeColumns,
			TreeMap nativeIndexes, File contentFile, Util util) throws Exception {
		super(name);
		tableName = name;
		this.objectMeta = objectMeta;
		this.attributes = attributes;
		this.relationships = relationships;
		this.nativeColumns = nativeColumns;
		this.nativeIndexes = nativeIndexes;
		this.contentFile = contentFile;
		this.util = util;
		if (this.attributes == null && util != null) {
			this.attributes = util.getAttributeMeta(name, false, true, false, false, false, null).get(Util.MAXATTRIBUTES);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The statements that insert the row into the table: one column per child element of the row,
	 * its text as the value (an empty text is null; numeric attributes go unquoted). When idColumn
	 * is given it is set to idValue, an SQL expression (a number or a sequence's next value).
	 */
	public ArrayList insertRow(Element row, String idColumn, String idValue) throws Exception {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Object child : row.getChildren()) {
			Element column = (Element) child;
			if (idColumn != null && column.getName().equalsIgnoreCase(idColumn)) {
				continue;
			}
			append(columns, values, column.getName(), literal(column.getName(), column.getText()));
		}
		if (idColumn != null && idValue != null) {
			append(columns, values, idColumn, idValue);
		}
		ArrayList<String> statements = new ArrayList<String>();
		statements.add("insert into " + tableName.toLowerCase() + " (" + columns + ") values (" + values + ")");
		return statements;
	}

	private static void append(StringBuilder columns, StringBuilder values, String column, String value) {
		if (columns.length() > 0) {
			columns.append(", ");
			values.append(", ");
		}
		columns.append(column.toLowerCase());
		values.append(value);
	}

	/** The value as an SQL literal, by the attribute's type. */
	private String literal(String column, String text) {
		if (text == null || text.length() == 0) {
			return "null";
		}
		Object attribute = attributes == null ? null : attributes.get(column.toUpperCase());
		Object type = attribute instanceof Map ? ((Map) attribute).get("MAXTYPE") : null;
		if (type != null && List.of("INTEGER", "SMALLINT", "BIGINT", "YORN", "DECIMAL", "AMOUNT", "DURATION", "FLOAT")
				.contains(String.valueOf(type).toUpperCase())) {
			try {
				return new java.math.BigDecimal(text.trim()).toPlainString();
			} catch (NumberFormatException e) {
				// not a number: quoted below, and the database refuses it
			}
		}
		return "'" + text.replace("'", "''") + "'";
	}
}
