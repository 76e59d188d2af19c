package psdi.pluss.webclient.beans.workorder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.stub.mapservice.MapServiceServer;

/**
 * Site data of the creation-from-the-map tests (go-to-map and auto-create dialogs) on the stand-in posing as DB2, made once: site CSITE;
 * its active map CMAP with the geometry service and two map services of the replacement: CPoles (wkid 3857), the
 * layers of the pole table CPOLE and the area table CPAREA (shapes as WKT), and CWork (wkid 4326), the feature
 * classes CAREA (work areas of work orders), CWOPT and CSRPT (points made for work orders, service requests; the map
 * auto-creates work order points in CWOPT labelled in LABEL). The feature classes are registered with SDE (ids
 * 81-83, row ids from PUBLIC.I81-I83) in spatial reference system 81 (coordinate system 4326); all five are
 * registered in GIS Admin. Assets C1, C2, C3 are linked to the poles 1, 2, 3 at (10 20), (12 22), (14 20) degrees,
 * C4 to the area square (20 0)-(28 8).
 */
public final class CreationSiteData {

	public static final String SITE = "CSITE";
	private static MapServiceServer maps;

	private CreationSiteData() {
	}

	public static UserInfo user() {
		return new UserInfo("MAXADMIN", SITE);
	}

	/** Web mercator (wkid 3857) x and y of a longitude and latitude. */
	public static double[] mercator(double lon, double lat) {
		double r = 6378137;
		return new double[] { r * Math.toRadians(lon), r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) };
	}

	public static synchronized void make() throws Exception {
		if (maps != null) {
			return;
		}
		maps = MapServiceServer.start(0, "mapservice /arcgis/rest/services/CPoles/MapServer 3857\n  Poles = CPOLE\n"
				+ "  Pole areas = CPAREA\n"
				+ "mapservice /arcgis/rest/services/CWork/MapServer 4326\n  Areas = CAREA\n  Work order points = CWOPT\n"
				+ "  Service request points = CSRPT\ngeometryservice /arcgis/rest/services/Geometry/GeometryServer\n");
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			st.execute("insert into SITE (SITEID, ORGID) values ('CSITE', 'CORG')");
			st.execute("insert into GROUPUSER (USERID, GROUPNAME) select 'MAXADMIN', 'MAXADMIN' from dual"
					+ " where not exists (select 1 from GROUPUSER where USERID = 'MAXADMIN' and GROUPNAME = 'MAXADMIN')");
			for (String t : new String[] { "CPOLE", "CPAREA" }) {
				st.execute("create table " + t + " (OBJECTID integer primary key, ASSETNUM varchar(12), SITEID varchar(8), SHAPE varchar(400))");
				st.execute("insert into MAXOBJECT (OBJECTNAME, USERDEFINED) values ('" + t + "', 1)");
			}
			st.execute("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values"
					+ " ('SPATIAL_CPOLE', 'ASSET', 'CPOLE', 'assetnum = :assetnum and siteid = :siteid'),"
					+ " ('SPATIAL_CPAREA', 'ASSET', 'CPAREA', 'assetnum = :assetnum and siteid = :siteid'),"
					+ " ('SPATIAL_CAREA', 'WORKORDER', 'CAREA', 'wonum = :wonum and siteid = :siteid'),"
					+ " ('SPATIAL_CWOPT', 'WORKORDER', 'CWOPT', 'wonum = :wonum and siteid = :siteid'),"
					+ " ('SPATIAL_CSRPT', 'SR', 'CSRPT', 'ticketid = :ticketid and siteid = :siteid')");
			double[][] poles = { mercator(10, 20), mercator(12, 22), mercator(14, 20) };
			for (int i = 0; i < 3; i++) {
				st.execute("insert into CPOLE values (" + (i + 1) + ", 'C" + (i + 1) + "', 'CSITE', 'POINT (" + poles[i][0] + " "
						+ poles[i][1] + ")')");
				st.execute("insert into ASSET (ASSETUID, ASSETNUM, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) values"
						+ " (next value for MAXSEQ, 'C" + (i + 1) + "', 'CSITE', 'CORG', 'CPOLE', 1)");
			}
			StringBuilder ring = new StringBuilder();
			for (double[] v : new double[][] { { 20, 0 }, { 20, 8 }, { 28, 8 }, { 28, 0 }, { 20, 0 } }) {
				double[] m = mercator(v[0], v[1]);
				ring.append(ring.length() > 0 ? ", " : "").append(m[0]).append(' ').append(m[1]);
			}
			st.execute("insert into CPAREA values (1, 'C4', 'CSITE', 'POLYGON ((" + ring + "))')");
			st.execute("insert into ASSET (ASSETUID, ASSETNUM, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) values"
					+ " (next value for MAXSEQ, 'C4', 'CSITE', 'CORG', 'CPAREA', 1)");
			String[][] classes = { { "CAREA", "81", "WONUM" }, { "CWOPT", "82", "WONUM" }, { "CSRPT", "83", "TICKETID" } };
			for (String[] c : classes) {
				st.execute("create table " + c[0] + " (OBJECTID integer primary key, " + c[2]
						+ " varchar(12), SITEID varchar(8), LABEL varchar(30), SHAPE geometry)");
				st.execute("insert into MAXOBJECT (OBJECTNAME, CLASSNAME, USERDEFINED) values ('" + c[0] + "', 'psdi.pluss.mbo.SDEMboSet', 1)");
				st.execute("insert into SYSCAT.TABLES values ('SA', '" + c[0] + "', 'A', 'PUBLIC', '" + c[0] + "')");
				st.execute("insert into SDE.TABLE_REGISTRY values (" + c[1] + ", '" + c[0] + "', 'PUBLIC', 'OBJECTID')");
				st.execute("insert into DB2GSE.ST_GEOMETRY_COLUMNS values ('PUBLIC', '" + c[0] + "', 'SHAPE', 81)");
				st.execute("create table PUBLIC.I" + c[1] + " (ID_TYPE integer, BASE_ID integer)");
			}
			st.execute("insert into DB2GSE.ST_SPATIAL_REFERENCE_SYSTEMS values (81, 4326)");
		}
		try (PreparedStatement ps = con.prepareStatement("insert into PLUSSMAPMANAGER (PLUSSMAPMANAGERID, MAPNAME, ACTIVE,"
				+ " AUTOCREATEWOFC, AUTOCREATEWOLABEL, GEOMSERVURL) values (next value for MAXSEQ, 'CMAP', 1, 'CWOPT', 'LABEL', ?)")) {
			ps.setString(1, maps.url("/arcgis/rest/services/Geometry/GeometryServer"));
			ps.execute();
		}
		try (PreparedStatement ps = con.prepareStatement("insert into PLUSSMAPSERVICE (PLUSSMAPSERVICEID, MAPNAME, MAPSERVICEUID,"
				+ " SERVICENAME, URL, TRANSPARENCY, SERVICEORDER) values (next value for MAXSEQ, 'CMAP', 1, 'Poles', ?, 0, 1),"
				+ " (next value for MAXSEQ, 'CMAP', 2, 'Work', ?, 0, 2)")) {
			ps.setString(1, maps.url("/arcgis/rest/services/CPoles/MapServer"));
			ps.setString(2, maps.url("/arcgis/rest/services/CWork/MapServer"));
			ps.execute();
		}
		try (Statement st = con.createStatement()) {
			st.execute("insert into PLUSSMAPSITES (PLUSSMAPSITESID, MAPNAME, SITEID) values (next value for MAXSEQ, 'CMAP', 'CSITE')");
			st.execute("insert into PLUSSMAPSERVICELAYER (PLUSSMAPSERVICELAYERID, MAPNAME, MAPSERVICEUID, ID, LAYERNAME, OBJECTNAME)"
					+ " values (next value for MAXSEQ, 'CMAP', 1, '0', 'Poles', 'CPOLE'),"
					+ " (next value for MAXSEQ, 'CMAP', 1, '1', 'Pole areas', 'CPAREA'),"
					+ " (next value for MAXSEQ, 'CMAP', 2, '0', 'Areas', 'CAREA'),"
					+ " (next value for MAXSEQ, 'CMAP', 2, '1', 'Work order points', 'CWOPT'),"
					+ " (next value for MAXSEQ, 'CMAP', 2, '2', 'Service request points', 'CSRPT')");
		}
		con.commit();
		MboSetRemote registered = MXServer.getMXServer().getMboSet("PLUSSFEATUREOBJECT", user());
		for (String name : new String[] { "CPOLE", "CPAREA", "CAREA", "CWOPT", "CSRPT" }) {
			registered.add().setValue("OBJECTNAME", name);
		}
		registered.save();
	}

	/** Runs the statement (values as parameters). */
	public static void execute(String sql, Object... values) throws Exception {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
		}
		con.commit();
	}

	/** The rows of the query as text: values joined by '|', rows by ' '. */
	public static String rows(String sql, Object... values) throws Exception {
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection(null).prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			StringBuilder text = new StringBuilder();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					text.append(text.length() > 0 ? " " : "");
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						text.append(c > 1 ? "|" : "").append(rs.getObject(c) instanceof Geometry ? shape((Geometry) rs.getObject(c)) : rs.getString(c));
					}
				}
			}
			return text.toString();
		}
	}

	/** A stored shape as its type, spatial reference system and envelope rounded to 6 decimals, e.g. POINT@81(10 20,10 20). */
	private static String shape(Geometry g) {
		Envelope e = g.getEnvelopeInternal();
		return g.getGeometryType().toUpperCase() + "@" + g.getSRID() + "(" + r(e.getMinX()) + " " + r(e.getMinY()) + "," + r(e.getMaxX()) + " "
				+ r(e.getMaxY()) + ")";
	}

	private static String r(double v) {
		return new java.math.BigDecimal(v).setScale(6, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
