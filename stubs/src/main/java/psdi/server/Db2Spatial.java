// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * The spatial routines a DB2 database offers to the plug-in's DB2 helper, as H2 function aliases
 * (host-schema-db2.sql): the DB2GSE constructors that turn well-known text and a spatial reference
 * system id into a geometry (an H2 GEOMETRY carrying the id as its SRID), and the SDE routine that
 * hands out new row ids.
 */
public class Db2Spatial {

	/** DB2GSE.ST_POINTFROMTEXT(text, srs id): the point the text describes. */
	public static Geometry pointFromText(String wkt, int srsId) throws SQLException {
		return read(wkt, srsId, Point.class);
	}

	/** DB2GSE.ST_MULTILINESTRING(text, srs id): the multi-linestring the text describes. */
	public static Geometry multiLineString(String wkt, int srsId) throws SQLException {
		return read(wkt, srsId, MultiLineString.class);
	}

	/** DB2GSE.ST_MULTIPOLYGON(text, srs id): the multi-polygon the text describes. */
	public static Geometry multiPolygon(String wkt, int srsId) throws SQLException {
		return read(wkt, srsId, MultiPolygon.class);
	}

	private static Geometry read(String wkt, int srsId, Class<? extends Geometry> type) throws SQLException {
		if (wkt == null) {
			return null;
		}
		Geometry geometry;
		try {
			geometry = new WKTReader().read(wkt);
		} catch (ParseException e) {
			throw new SQLException("Not well-known text: " + wkt, "22023", e);
		}
		if (!type.isInstance(geometry)) {
			throw new SQLException("Not a " + type.getSimpleName() + ": " + wkt, "22023");
		}
		geometry.setSRID(srsId);
		return geometry;
	}

	/**
	 * SDE.SDE_GET_ROWIDS(ids table, id type, count, OUT first id, OUT ids given, OUT return code,
	 * OUT message): takes count ids of the type from the ids table (columns ID_TYPE, BASE_ID, the
	 * next free id; a type without a row starts at 1). The OUT values are columns 4 to 7 of the
	 * one row returned, where H2 reads a call's OUT parameters.
	 */
	public static ResultSet getRowIds(Connection con, String idsTable, int idType, int count, Integer firstId,
			Integer given, Integer returnCode, String message) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("IDS_TABLE", Types.VARCHAR, 128, 0);
		result.addColumn("ID_TYPE", Types.INTEGER, 10, 0);
		result.addColumn("NUM_IDS", Types.INTEGER, 10, 0);
		result.addColumn("FIRST_ID", Types.INTEGER, 10, 0);
		result.addColumn("IDS_GIVEN", Types.INTEGER, 10, 0);
		result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
		result.addColumn("MESSAGE", Types.VARCHAR, 256, 0);
		if ("jdbc:columnlist:connection".equals(con.getMetaData().getURL())) {
			return result;
		}
		String table = quoted(idsTable);
		int first = 1;
		boolean known = false;
		try (PreparedStatement ps = con.prepareStatement("select BASE_ID from " + table + " where ID_TYPE = ? for update")) {
			ps.setInt(1, idType);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					first = rs.getInt(1);
					known = true;
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement(known ? "update " + table + " set BASE_ID = ? where ID_TYPE = ?"
				: "insert into " + table + " (BASE_ID, ID_TYPE) values (?, ?)")) {
			ps.setInt(1, first + count);
			ps.setInt(2, idType);
			ps.executeUpdate();
		}
		result.addRow(idsTable, idType, count, first, count, 0, null);
		return result;
	}

	/** OWNER.NAME as quoted identifiers. */
	private static String quoted(String name) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("\\.")) {
			sb.append(sb.length() > 0 ? "." : "").append('"').append(part.trim().replace("\"", "\"\"")).append('"');
		}
		return sb.toString();
	}
}
