// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.configure;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The upgrade tools' view of one database: native tables, columns and indexes come from the
 * connection's DatabaseMetaData, the business-object metadata from MAXOBJECT, MAXATTRIBUTE and
 * MAXRELATIONSHIP.
 */
public class Util {

	/** Keys of the parts getAttributeMeta returns, in the order of its flags. */
	public static final String MAXOBJECT = "$MAXOBJECT";
	public static final String MAXATTRIBUTES = "$MAXATTRIBUTES";
	public static final String MAXRELATIONSHIPS = "$MAXRELATIONSHIPS";
	public static final String NATIVECOLUMNS = "$NATIVECOLUMNS";
	public static final String NATIVEINDEXES = "$NATIVEINDEXES";

	private final Connection con;

	public Util(Connection con) {
		this.con = con;
	}

	public Connection getConnection() {
		return con;
	}

	public Statement createStatement() throws SQLException {
		return con.createStatement();
	}

	/** True when the database holds a table or view of this name (any case). */
	public boolean nativeTableExists(String tableName) throws SQLException {
		return nativeName(tableName) != null;
	}

	/** True when the table or view has a column of this name (any case). */
	public boolean nativeColumnExists(String tableName, String columnName) throws SQLException {
		return nativeColumns(tableName).containsKey(columnName.toUpperCase());
	}

	/**
	 * The highest column number of the table: with nativeOrder the last ordinal position of its
	 * native columns, otherwise the highest MAXATTRIBUTE.ATTRIBUTENO of the object among the
	 * attributes that pass the where clause (null for all). 0 when there is none.
	 */
	public int getMaxColno(String tableName, boolean nativeOrder, String where) throws SQLException {
		if (nativeOrder) {
			int max = 0;
			for (Map<String, Object> column : nativeColumns(tableName).values()) {
				max = Math.max(max, ((Number) column.get("ORDINAL_POSITION")).intValue());
			}
			return max;
		}
		String sql = "select max(ATTRIBUTENO) from MAXATTRIBUTE where OBJECTNAME = ?";
		if (where != null && where.trim().length() > 0) {
			sql += " and (" + where + ")";
		}
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, tableName.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * The metadata of an object, in parts chosen by the flags: $MAXOBJECT (its MAXOBJECT row,
	 * column -> value), $MAXATTRIBUTES (attribute name -> its MAXATTRIBUTE row as column -> value),
	 * $MAXRELATIONSHIPS (relationship name -> its row), $NATIVECOLUMNS (column name -> the
	 * DatabaseMetaData column description) and $NATIVEINDEXES (index name -> its columns in order).
	 * Each part is a TreeMap; attributeName (null for all) limits the attributes and native
	 * columns to that one.
	 */
	public Map<String, TreeMap> getAttributeMeta(String objectName, boolean object, boolean attributes,
			boolean relationships, boolean columns, boolean indexes, String attributeName) throws SQLException {
		String name = objectName.toUpperCase();
		String only = attributeName == null ? null : attributeName.toUpperCase();
		Map<String, TreeMap> meta = new HashMap<String, TreeMap>();
		if (object) {
			TreeMap<String, Object> row = new TreeMap<String, Object>();
			for (HashMap<String, Object> r : rows("select * from MAXOBJECT where OBJECTNAME = ?", name)) {
				row.putAll(r);
			}
			meta.put(MAXOBJECT, row);
		}
		if (attributes) {
			TreeMap<String, HashMap<String, Object>> part = new TreeMap<String, HashMap<String, Object>>();
			for (HashMap<String, Object> r : rows("select * from MAXATTRIBUTE where OBJECTNAME = ?", name)) {
				String attr = String.valueOf(r.get("ATTRIBUTENAME")).toUpperCase();
				if (only == null || only.equals(attr)) {
					part.put(attr, r);
				}
			}
			meta.put(MAXATTRIBUTES, part);
		}
		if (relationships) {
			TreeMap<String, HashMap<String, Object>> part = new TreeMap<String, HashMap<String, Object>>();
			for (HashMap<String, Object> r : rows("select * from MAXRELATIONSHIP where PARENT = ?", name)) {
				part.put(String.valueOf(r.get("NAME")).toUpperCase(), r);
			}
			meta.put(MAXRELATIONSHIPS, part);
		}
		if (columns) {
			TreeMap<String, Map<String, Object>> part = new TreeMap<String, Map<String, Object>>(nativeColumns(name));
			if (only != null) {
				part.keySet().retainAll(java.util.Collections.singleton(only));
			}
			meta.put(NATIVECOLUMNS, part);
		}
		if (indexes) {
			meta.put(NATIVEINDEXES, nativeIndexes(name));
		}
		return meta;
	}

	/**
	 * The column definition of an attribute (a MAXATTRIBUTE row as getAttributeMeta gives it), as
	 * ALTER TABLE ... ADD and CREATE TABLE take it: "name type", with the attribute's DEFAULTVALUE
	 * when withDefault, "not null" when withNotNull and the attribute is REQUIRED, and a leading
	 * ", " when leadingComma.
	 */
	public String buildColumnLine(Map attribute, boolean withDefault, boolean withNotNull, boolean leadingComma) {
		String name = String.valueOf(attribute.get("ATTRIBUTENAME")).toLowerCase();
		String maxType = attribute.get("MAXTYPE") == null ? "ALN" : String.valueOf(attribute.get("MAXTYPE")).toUpperCase();
		int length = number(attribute.get("LENGTH"), 0);
		int scale = number(attribute.get("SCALE"), 0);
		String type;
		if (maxType.equals("INTEGER")) {
			type = "integer";
		} else if (maxType.equals("SMALLINT") || maxType.equals("YORN")) {
			type = "smallint";
		} else if (maxType.equals("BIGINT")) {
			type = "bigint";
		} else if (maxType.equals("DECIMAL") || maxType.equals("AMOUNT") || maxType.equals("DURATION")) {
			type = "decimal(" + (length > 0 ? length : 15) + "," + scale + ")";
		} else if (maxType.equals("FLOAT")) {
			type = "double precision";
		} else if (maxType.equals("DATE") || maxType.equals("DATETIME") || maxType.equals("TIME")) {
			type = "timestamp";
		} else if (maxType.equals("CLOB") || maxType.equals("LONGALN")) {
			type = "clob";
		} else {
			type = "varchar(" + (length > 0 ? length : 1) + ")";
		}
		StringBuilder line = new StringBuilder();
		if (leadingComma) {
			line.append(", ");
		}
		line.append(name).append(' ').append(type);
		Object def = attribute.get("DEFAULTVALUE");
		if (withDefault && def != null && String.valueOf(def).length() > 0) {
			line.append(" default ").append(literal(String.valueOf(def), type));
		}
		if (withNotNull && number(attribute.get("REQUIRED"), 0) != 0) {
			line.append(" not null");
		}
		return line.toString();
	}

	private static String literal(String value, String type) {
		if (type.startsWith("varchar") || type.equals("clob") || type.equals("timestamp")) {
			return "'" + value.replace("'", "''") + "'";
		}
		return value;
	}

	private static int number(Object value, int otherwise) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return otherwise;
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** True when the name is a native view rather than a table. */
	public boolean nativeIsView(String tableName) throws SQLException {
		String[] found = nativeTable(tableName);
		return found != null && found[1] != null && found[1].toUpperCase().contains("VIEW");
	}

	/** The table's name as the database stores it, or null when there is no such table or view. */
	private String nativeName(String tableName) throws SQLException {
		String[] found = nativeTable(tableName);
		return found == null ? null : found[0];
	}

	/** {stored name, table type} of the table or view, or null. */
	private String[] nativeTable(String tableName) throws SQLException {
		DatabaseMetaData meta = con.getMetaData();
		for (String candidate : new String[] { tableName.toUpperCase(), tableName, tableName.toLowerCase() }) {
			try (ResultSet rs = meta.getTables(null, null, candidate, new String[] { "TABLE", "VIEW", "BASE TABLE" })) {
				if (rs.next()) {
					return new String[] { rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE") };
				}
			}
		}
		return null;
	}

	/** Column name (upper case) -> the DatabaseMetaData description of the column. */
	private TreeMap<String, Map<String, Object>> nativeColumns(String tableName) throws SQLException {
		TreeMap<String, Map<String, Object>> columns = new TreeMap<String, Map<String, Object>>();
		String name = nativeName(tableName);
		if (name == null) {
			return columns;
		}
		try (ResultSet rs = con.getMetaData().getColumns(null, null, name, null)) {
			while (rs.next()) {
				Map<String, Object> column = new HashMap<String, Object>();
				column.put("COLUMN_NAME", rs.getString("COLUMN_NAME"));
				column.put("TYPE_NAME", rs.getString("TYPE_NAME"));
				column.put("COLUMN_SIZE", Integer.valueOf(rs.getInt("COLUMN_SIZE")));
				column.put("DECIMAL_DIGITS", Integer.valueOf(rs.getInt("DECIMAL_DIGITS")));
				column.put("NULLABLE", Boolean.valueOf(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
				column.put("ORDINAL_POSITION", Integer.valueOf(rs.getInt("ORDINAL_POSITION")));
				columns.put(rs.getString("COLUMN_NAME").toUpperCase(), column);
			}
		}
		return columns;
	}

	/** Index name (upper case) -> its column names in order, for every index of the table. */
	public TreeMap<String, ArrayList<String>> nativeIndexes(String tableName) throws SQLException {
		TreeMap<String, ArrayList<String>> indexes = new TreeMap<String, ArrayList<String>>();
		String name = nativeName(tableName);
		if (name == null) {
			return indexes;
		}
		TreeMap<String, TreeMap<Integer, String>> ordered = new TreeMap<String, TreeMap<Integer, String>>();
		try (ResultSet rs = con.getMetaData().getIndexInfo(null, null, name, false, false)) {
			while (rs.next()) {
				String index = rs.getString("INDEX_NAME");
				String column = rs.getString("COLUMN_NAME");
				if (index == null || column == null) {
					continue;
				}
				TreeMap<Integer, String> cols = ordered.get(index.toUpperCase());
				if (cols == null) {
					cols = new TreeMap<Integer, String>();
					ordered.put(index.toUpperCase(), cols);
				}
				cols.put(Integer.valueOf(rs.getInt("ORDINAL_POSITION")), column.toUpperCase());
			}
		}
		for (Map.Entry<String, TreeMap<Integer, String>> e : ordered.entrySet()) {
			indexes.put(e.getKey(), new ArrayList<String>(e.getValue().values()));
		}
		return indexes;
	}

	/** The rows of a query with string parameters, each as column name (upper case) -> value. */
	public ArrayList<HashMap<String, Object>> rows(String sql, String... params) throws SQLException {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					HashMap<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
