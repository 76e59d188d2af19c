/*
 * Registers a P2PARCEL feature table in the test database, together with the catalog rows the
 * database helper looks up. It saves point, polyline and polygon rows through an SDEMboSet and
 * reads the SHAPE column back as JTS geometries to check what was written, including a later
 * update of one point. A second test hands insertMbo and updateMbo a connection opened straight
 * from mxe.db.url, where no helper applies. It expects not_supported_dbms only when geometry has
 * to be written.
 */
package psdi.pluss.mbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.locationtech.jts.geom.Geometry;

import psdi.mbo.MboSetRemote;
import psdi.pluss.mbo.helper.GISPoint;
import psdi.pluss.mbo.helper.GISPolygon;
import psdi.pluss.mbo.helper.GISPolyline;
import psdi.pluss.mbo.interfaces.GISMboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * A GIS record's geometry saved through SDEMboSet and its DB2 helper, on the stand-in posing
 * as DB2 (run with mxe.db.platform=db2). Site data: the feature table P2PARCEL, an alias of it in
 * the connection user's schema, its SDE registration (id 7, row ids from PUBLIC.I7) and its
 * geometry column in spatial reference system 5 (coordinate system 4326).
 */
public class SDEMboSetDb2Test {

	private static final MXServer server = MXServer.getMXServer();
	private final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	@BeforeClass
	public static void registerFeatureClass() throws Exception {
		Connection con = server.getDBConnection(null);
		try (Statement st = con.createStatement()) {
			st.execute("create table P2PARCEL (OBJECTID integer primary key, DESCRIPTION varchar(100), SHAPE geometry)");
			st.execute("insert into P2PARCEL (OBJECTID, DESCRIPTION) values (1, 'stored')");
			// This MAXOBJECT row makes getMboSet for P2PARCEL return an SDEMboSet, which the casts
			// below rely on.
			st.execute("insert into MAXOBJECT (OBJECTNAME, CLASSNAME, USERDEFINED) values ('P2PARCEL', 'psdi.pluss.mbo.SDEMboSet', 1)");
			st.execute("insert into SYSCAT.TABLES values ('SA', 'P2PARCEL', 'A', 'PUBLIC', 'P2PARCEL')");
			st.execute("insert into SDE.TABLE_REGISTRY values (7, 'P2PARCEL', 'PUBLIC', 'OBJECTID')");
			st.execute("insert into DB2GSE.ST_GEOMETRY_COLUMNS values ('PUBLIC', 'P2PARCEL', 'SHAPE', 5)");
			st.execute("insert into DB2GSE.ST_SPATIAL_REFERENCE_SYSTEMS values (5, 4326)");
			// The row-id table for registration 7; its BASE_ID of 100 is where the assigned
			// OBJECTIDs start.
			st.execute("create table PUBLIC.I7 (ID_TYPE integer, BASE_ID integer)");
			st.execute("insert into PUBLIC.I7 values (2, 100)");
		}
		con.commit();
	}

	private static Geometry shape(int objectId) throws Exception {
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement("select SHAPE from P2PARCEL where OBJECTID = ?")) {
			ps.setInt(1, objectId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				// getObject returns the stored column as a JTS Geometry, which carries its SRID.
				return (Geometry) rs.getObject(1);
			}
		}
	}

	private static GISPoint p(double x, double y) {
		return new GISPoint(x, y);
	}

	@Test
	public void savesAndUpdatesPointLineAndPolygon() throws Exception {
		MboSetRemote set = server.getMboSet("P2PARCEL", user);
		SDEMbo point = (SDEMbo) set.add();
		point.setGeometry(p(1.5, 2.5));
		// The coordinate system can be read before the save, while the rows are still new.
		assertEquals(4326, ((GISMboSetRemote) set).getFeatureClassCoordinateSystemId());
		SDEMbo line = (SDEMbo) set.add();
		line.setGeometry(new GISPolyline(p(0, 0), p(3, 4)));
		SDEMbo polygon = (SDEMbo) set.add();
		polygon.setGeometry(new GISPolygon(new GISPoint[] { p(0, 0), p(4, 0), p(4, 3), p(0, 0) }));
		set.save();

		// the ids come from SDE's row-id routine, one per row, in the order the rows are written
		assertEquals(100 + 101 + 102, point.getInt("OBJECTID") + line.getInt("OBJECTID") + polygon.getInt("OBJECTID"));
		Geometry stored = shape(point.getInt("OBJECTID"));
		assertEquals("POINT (1.5 2.5)", stored.toText());
		// The stored SRID is the reference id 5, not the coordinate system 4326.
		assertEquals(5, stored.getSRID());
		// Lines and polygons are written as their multi-part types.
		assertEquals("MULTILINESTRING ((0 0, 3 4))", shape(line.getInt("OBJECTID")).toText());
		assertEquals("MULTIPOLYGON (((0 0, 4 0, 4 3, 0 0)))", shape(polygon.getInt("OBJECTID")).toText());

		// A fresh set reads the point back, so the update path, not the insert path, writes the
		// new shape and description.
		MboSetRemote again = server.getMboSet("P2PARCEL", user);
		again.setWhere("OBJECTID = " + point.getInt("OBJECTID"));
		again.reset();
		SDEMbo moved = (SDEMbo) again.getMbo(0);
		moved.setValue("DESCRIPTION", "moved");
		moved.setGeometry(p(9, 8));
		again.save();
		assertEquals("POINT (9 8)", shape(point.getInt("OBJECTID")).toText());
	}

	/**
	 * Passes only when the action throws an MXApplicationException of plusssql#not_supported_dbms.
	 * Returning normally or a different key fails the test, and other exceptions propagate.
	 */
	private static void assertNotSupported(MboAction action) throws Exception {
		try {
			action.run();
			fail("not_supported_dbms expected");
		} catch (MXApplicationException e) {
			assertEquals("plusssql#not_supported_dbms", e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so the lambdas can call insertMbo and
	 * updateMbo.
	 */
	private interface MboAction {
		void run() throws Exception;
	}

	/** On a database no helper supports, inserts always fail, updates only when a geometry is pending. */
	@Test
	public void unsupportedDatabaseRefusesGeometry() throws Exception {
		// A connection opened directly with DriverManager and closed by the try block. It is
		// passed to insertMbo and updateMbo in place of one from the server.
		try (Connection plainH2 = DriverManager.getConnection(System.getProperty("mxe.db.url"), "sa", "")) {
			SDEMboSet set = (SDEMboSet) server.getMboSet("P2PARCEL", user);
			SDEMbo added = (SDEMbo) set.add();
			// Refused even though no geometry was set on the new row.
			assertNotSupported(() -> set.insertMbo(plainH2, added));

			set.setWhere("OBJECTID = 1");
			set.reset();
			SDEMbo stored = (SDEMbo) set.getMbo(0);
			stored.setValue("DESCRIPTION", "renamed");
			// With only DESCRIPTION changed, the update goes through.
			set.updateMbo(plainH2, stored);
			stored.setGeometry(p(5, 5));
			assertNotSupported(() -> set.updateMbo(plainH2, stored));
			try (ResultSet rs = plainH2.createStatement().executeQuery("select DESCRIPTION, SHAPE from P2PARCEL where OBJECTID = 1")) {
				rs.next();
				assertEquals("renamed", rs.getString(1));
				// DESCRIPTION shows the first update. SHAPE stays null because the refused update
				// wrote no geometry.
				assertNull(rs.getObject(2));
			}
		}
	}
}
