// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * An object's metadata, read from MAXOBJECT, MAXATTRIBUTE and its table's columns: its set class,
 * table, unique-id column and attributes.
 */
public class MboSetInfo {

	private static final Map<String, MboSetInfo> CACHE = new HashMap<String, MboSetInfo>();

	private final String objectName;
	private String className;
	private String tableName;
	private String uniqueIDName;
	private String keyName;
	private boolean persistent;
	private boolean tableRead;
	private final Map<String, MboValueInfo> attributes = new LinkedHashMap<String, MboValueInfo>();

	private MboSetInfo(String objectName) {
		this.objectName = objectName;
	}

	/** The metadata of the object, read once its table is there. */
	static synchronized MboSetInfo get(String objectName) throws MXException {
		String name = objectName.toUpperCase();
		MboSetInfo info = CACHE.get(name);
		if (info == null) {
			info = new MboSetInfo(name);
			try {
				info.load(MXServer.getMXServer().getDBConnection(null));
			} catch (SQLException e) {
				throw new MXSystemException("system", "sql", new String[] { name }, e);
			}
			if (info.tableRead || !info.persistent) {
				CACHE.put(name, info);
			}
		}
		return info;
	}

	private void load(Connection con) throws SQLException, MXException {
		try (PreparedStatement ps = con.prepareStatement(
				"select CLASSNAME, ENTITYNAME, UNIQUECOLUMNNAME, PERSISTENT from MAXOBJECT where OBJECTNAME = ?")) {
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new MXApplicationException("system", "noobject", new String[] { objectName });
				}
				className = rs.getString(1);
				tableName = rs.getString(2) == null ? objectName : rs.getString(2).toUpperCase();
				uniqueIDName = rs.getString(3) == null ? objectName + "ID" : rs.getString(3).toUpperCase();
				persistent = rs.getInt(4) != 0;
			}
		}
		if (persistent) {
			try (PreparedStatement ps = con.prepareStatement("select * from " + tableName + " where 1 = 0");
					ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String col = md.getColumnName(i).toUpperCase();
					if (md.getColumnTypeName(i).toUpperCase().startsWith("GEOMETRY")) {
						continue; // a spatial column is no host attribute: only the database's spatial functions write it
					}
					attributes.put(col, new MboValueInfo(col, null, typeOf(md.getColumnType(i)), md.getPrecision(i), false, null, true));
				}
				try (ResultSet pk = con.getMetaData().getPrimaryKeys(null, null, tableName)) {
					keyName = pk.next() ? pk.getString("COLUMN_NAME").toUpperCase() : null;
				}
				tableRead = true;
			} catch (SQLException e) {
				// a persistent object whose table is not there yet has only its MAXATTRIBUTE rows
			}
		}
		try (PreparedStatement ps = con.prepareStatement("select ATTRIBUTENAME, CLASSNAME, MAXTYPE, LENGTH, REQUIRED, DEFAULTVALUE"
				+ " from MAXATTRIBUTE where OBJECTNAME = ? order by MAXATTRIBUTEID")) {
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String attr = rs.getString(1).toUpperCase();
					MboValueInfo column = attributes.get(attr);
					String type = rs.getString(3) != null ? rs.getString(3).toUpperCase() : column != null ? column.getMaxType() : "ALN";
					int length = rs.getObject(4) != null ? rs.getInt(4) : column != null ? column.getLength() : 254;
					attributes.put(attr, new MboValueInfo(attr, rs.getString(2), type, length, rs.getInt(5) != 0, rs.getString(6),
							column != null));
				}
			}
		}
	}

	private static String typeOf(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "DECIMAL";
		case Types.DATE:
			return "DATE";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "DATETIME";
		case Types.BOOLEAN:
		case Types.BIT:
			return "YORN";
		case Types.CLOB:
			return "CLOB";
		default:
			return "ALN";
		}
	}

	public String getObjectName() {
		return objectName;
	}

	String getClassName() {
		return className;
	}

	String getTableName() {
		return tableName;
	}

	boolean isPersistent() {
		return persistent;
	}

	public String getUniqueIDName() {
		return attributes.containsKey(uniqueIDName) ? uniqueIDName : null;
	}

	/** The column that finds a stored row: the unique id, else (an object without one) the table's primary key. */
	String getRowKeyName() {
		return getUniqueIDName() != null ? getUniqueIDName() : keyName;
	}

	/** The attribute's metadata, or null for an attribute the object does not have. */
	public MboValueInfo getAttribute(String name) {
		return attributes.get(name.toUpperCase());
	}

	Iterable<MboValueInfo> getAttributes() {
		return attributes.values();
	}
}
