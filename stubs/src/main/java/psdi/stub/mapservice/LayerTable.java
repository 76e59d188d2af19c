// Replacement for the map server and geometry server (outside code that cannot be had): a layer's table, its columns as the layer's
// fields and its rows as the layer's features.
package psdi.stub.mapservice;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;

import com.ibm.json.java.JSONObject;

/**
 * The table of a layer. Its columns are the layer's fields (the alias is the column's comment, else
 * its name), its OBJECTID column the object-id field, its shape column (named in the settings, else
 * SHAPE, else the first GEOMETRY column) holds each row's shape as WKT text.
 */
final class LayerTable {

	/** One feature: its attributes by column name and its shape (null when it has none). */
	static final class Feature {
		final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		Geometry shape;
	}

	private final Connection connection;
	private final String schema;
	private final String table;
	private final List<String[]> columns = new ArrayList<String[]>(); // name, alias, field type
	private String shapeColumn;
	private final String declaredType;

	LayerTable(Connection connection, ServiceSettings.Layer layer) throws SQLException {
		this.connection = connection;
		this.declaredType = layer.geometryType;
		int dot = layer.table.indexOf('.');
		this.schema = dot > 0 ? layer.table.substring(0, dot) : null;
		this.table = dot > 0 ? layer.table.substring(dot + 1) : layer.table;
		String geometryColumn = null;
		DatabaseMetaData md = connection.getMetaData();
		try (ResultSet rs = md.getColumns(null, schema, table, null)) {
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				String remarks = rs.getString("REMARKS");
				String typeName = rs.getString("TYPE_NAME");
				if (geometryColumn == null && typeName != null && typeName.toUpperCase().startsWith("GEOMETRY")) {
					geometryColumn = name;
				}
				columns.add(new String[] { name, remarks == null || remarks.length() == 0 ? name : remarks,
						fieldType(name, rs.getInt("DATA_TYPE")) });
			}
		}
		if (columns.isEmpty()) {
			throw new SQLException("Layer " + layer.id + " has no table " + layer.table);
		}
		String wanted = layer.shapeColumn != null ? layer.shapeColumn : column("SHAPE") != null ? "SHAPE" : geometryColumn;
		if (wanted != null) {
			String[] shape = column(wanted);
			if (shape == null) {
				throw new SQLException("Table " + layer.table + " has no column " + wanted);
			}
			shapeColumn = shape[0];
			shape[2] = "esriFieldTypeGeometry";
		}
	}

	private static String fieldType(String name, int sqlType) {
		if (name.equalsIgnoreCase("OBJECTID")) {
			return "esriFieldTypeOID";
		}
		switch (sqlType) {
		case Types.SMALLINT:
		case Types.TINYINT:
			return "esriFieldTypeSmallInteger";
		case Types.INTEGER:
		case Types.BIGINT:
			return "esriFieldTypeInteger";
		case Types.REAL:
			return "esriFieldTypeSingle";
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "esriFieldTypeDouble";
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "esriFieldTypeDate";
		case Types.BLOB:
		case Types.VARBINARY:
		case Types.BINARY:
			return "esriFieldTypeBlob";
		default:
			return "esriFieldTypeString";
		}
	}

	/** The column of this name (any case), or null. */
	String[] column(String name) {
		for (String[] c : columns) {
			if (c[0].equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	/** The layer's fields: name, alias, type. */
	@SuppressWarnings("unchecked")
	List<JSONObject> fields(List<String[]> of) {
		List<JSONObject> fields = new ArrayList<JSONObject>();
		for (String[] c : of) {
			JSONObject field = new JSONObject();
			field.put("name", c[0]);
			field.put("alias", c[1]);
			field.put("type", c[2]);
			fields.add(field);
		}
		return fields;
	}

	List<String[]> columns() {
		return columns;
	}

	/** The type the settings declare, else that of the first shape of the table, or null when it holds none. */
	String geometryType() throws SQLException {
		if (declaredType != null || shapeColumn == null) {
			return declaredType;
		}
		for (Feature f : query(shapeColumn + " is not null", new ArrayList<String[]>(), true, 1)) {
			if (f.shape != null) {
				return EsriGeometry.type(f.shape);
			}
		}
		return null;
	}

	/** The rows matching the where clause (SQL on the table), with the given columns and, if asked, the shape. */
	List<Feature> query(String where, List<String[]> outColumns, boolean withShape, int maxRows) throws SQLException {
		StringBuilder sql = new StringBuilder("select ");
		List<String> names = new ArrayList<String>();
		for (String[] c : outColumns) {
			if (!c[0].equals(shapeColumn)) {
				names.add(c[0]);
			}
		}
		List<String> selected = new ArrayList<String>(names);
		if (withShape && shapeColumn != null) {
			selected.add(shapeColumn);
		}
		if (selected.isEmpty()) {
			selected.add("1");
		}
		for (int i = 0; i < selected.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(selected.get(i).equals("1") ? "1" : quote(selected.get(i)));
		}
		sql.append(" from ").append(schema != null ? quote(schema) + "." : "").append(quote(table));
		if (where != null && where.trim().length() > 0) {
			sql.append(" where ").append(where);
		}
		List<Feature> features = new ArrayList<Feature>();
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			ps.setMaxRows(maxRows);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Feature f = new Feature();
					for (int i = 0; i < names.size(); i++) {
						f.attributes.put(names.get(i), jsonValue(rs.getObject(i + 1)));
					}
					if (withShape && shapeColumn != null) {
						try {
							f.shape = EsriGeometry.fromWkt(rs.getString(names.size() + 1));
						} catch (ParseException e) {
							throw new SQLException("Not a WKT shape in " + table + "." + shapeColumn + ": " + e.getMessage(), e);
						}
					}
					features.add(f);
				}
			}
		}
		return features;
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/** A column value as the services write it: whole numbers, decimals, text, dates as milliseconds. */
	private static Object jsonValue(Object v) throws SQLException {
		if (v instanceof BigDecimal) {
			BigDecimal d = (BigDecimal) v;
			return d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0 ? (Object) Long.valueOf(d.longValue())
					: (Object) Double.valueOf(d.doubleValue());
		}
		if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
			return Long.valueOf(((Number) v).longValue());
		}
		if (v instanceof Float) {
			return Double.valueOf(((Float) v).doubleValue());
		}
		if (v instanceof java.util.Date) {
			return Long.valueOf(((java.util.Date) v).getTime());
		}
		if (v instanceof java.time.OffsetDateTime) {
			return Long.valueOf(((java.time.OffsetDateTime) v).toInstant().toEpochMilli());
		}
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			return c.getSubString(1, (int) c.length());
		}
		if (v instanceof Boolean) {
			return Long.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		}
		return v == null || v instanceof Number || v instanceof String ? v : v.toString();
	}
}
