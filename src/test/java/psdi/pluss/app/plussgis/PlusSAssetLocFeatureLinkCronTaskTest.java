package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.CronTaskManager;
import psdi.server.MXServer;

/** The feature-link cron task, run by the host from its registration (CRONTASKDEF, instance, GISOBJECTS). */
public class PlusSAssetLocFeatureLinkCronTaskTest {

	private static final String TASK = "PlusSCreateFeatureLinkCronTask";
	private static final Logger LOG = Logger.getLogger("standin.crontask." + TASK);
	private static final List<String> logged = new ArrayList<String>();
	private static Connection con;

	@BeforeClass
	public static void siteData() throws Exception {
		con = MXServer.getMXServer().getDBConnection(null);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		sql("insert into SITE (SITEID, ORGID, ACTIVE, SITEUID) values ('B1SITE', 'B1ORG', 1, next value for MAXSEQ)",
				"insert into MAXUSER (USERID, DEFSITE) values ('B1CRON', 'B1SITE')",
				"insert into GROUPUSER (USERID, GROUPNAME) values ('B1CRON', 'B1GIS')",
				"insert into APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) values ('B1GIS', 'ASSET', 'PLUSS-GISADMIN-4101'),"
						+ " ('B1GIS', 'LOCATION', 'PLUSS-GISADMIN-4102')",
				// GIS objects: poles linked to assets, valves to locations, hydrants to assets (not granted)
				"create table B1POLE (OBJECTID bigint, POLENUM varchar(12), POLESITE varchar(8), MXCREATIONSTATE integer, MXASSETUID bigint)",
				"create table B1VALVE (OBJECTID bigint, VALVELOC varchar(12), VALVESITE varchar(8), MXCREATIONSTATE integer)",
				"create table B1HYDRANT (OBJECTID bigint, HYDNUM varchar(12), HYDSITE varchar(8), MXCREATIONSTATE integer)",
				"insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('B1POLE', 'OBJECTID', 1),"
						+ " ('B1VALVE', 'OBJECTID', 1), ('B1HYDRANT', 'OBJECTID', 1)",
				"insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values"
						+ " ('SPATIAL_B1POLE', 'ASSET', 'B1POLE', 'polenum = :assetnum and polesite = :siteid'),"
						+ " ('SPATIAL_B1VALVE', 'LOCATIONS', 'B1VALVE', 'valveloc = :location and valvesite = :siteid'),"
						+ " ('SPATIAL_B1HYDRANT', 'ASSET', 'B1HYDRANT', 'hydnum = :assetnum and hydsite = :siteid')",
				// B1NOREL, first, has no SPATIAL_ relationship
				"insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME) values (4100, 'B1NOREL'), (4101, 'B1POLE'),"
						+ " (4102, 'B1VALVE'), (4103, 'B1HYDRANT')",
				"insert into ASSET (ASSETUID, ASSETNUM, SITEID, ORGID, PLUSSISGIS, PLUSSFEATURECLASS) values"
						+ " (41100, 'B1-100', 'B1SITE', 'B1ORG', 0, null), (41120, 'B1-120', 'B1SITE', 'B1ORG', 1, 'B1HYDRANT')",
				// 1: all link attributes, asset exists; 2: none; 3: some (an error); 4: all, no such asset; 5: not to create;
				// 6: its asset is linked to a hydrant (an error after the asset's feature class is cleared)
				"insert into B1POLE values (1, 'B1-100', 'B1SITE', 1, null), (2, null, null, 1, null), (3, 'B1-300', null, 1, null),"
						+ " (6, 'B1-120', 'B1SITE', 1, null), (4, 'B1-400', 'B1SITE', 1, null), (5, null, null, 0, null)",
				"insert into B1VALVE values (1, null, null, 1)", "insert into B1HYDRANT values (1, null, null, 1)",
				"insert into CRONTASKINSTANCE (CRONTASKNAME, INSTANCENAME, RUNASUSERID) values ('" + TASK + "', 'B1RUN', 'B1CRON'),"
						+ " ('" + TASK + "', 'B1BLANK', 'B1CRON')",
				"insert into CRONTASKPARAM (CRONTASKNAME, INSTANCENAME, PARAMETER, VALUE) values"
						+ " ('" + TASK + "', 'B1RUN', 'GISOBJECTS', ' b1pole, B1VALVE ,B1HYDRANT,B1NOSUCH,B1NOREL'),"
						+ " ('" + TASK + "', 'B1BLANK', 'GISOBJECTS', ' ')");
		con.commit();
	}

	private static void sql(String... statements) throws Exception {
		try (Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static String row(String sql) throws Exception {
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (!rs.next()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			return sb.toString();
		}
	}

	@Test
	public void linksOrCreatesAssetsAndLocations() throws Exception {
		assertTrue(CronTaskManager.runCronTask(TASK, "B1RUN"));

		// linked to the existing asset
		assertEquals("B1POLE|1", row("select PLUSSFEATURECLASS, PLUSSISGIS from ASSET where ASSETNUM = 'B1-100'"));
		assertEquals("B1-100|B1SITE|0|41100", row("select POLENUM, POLESITE, MXCREATIONSTATE, MXASSETUID from B1POLE where OBJECTID = 1"));
		// none set: an asset with the next key (the host's ASSETNUM autokey) is created and its key written back
		String key = row("select POLENUM from B1POLE where OBJECTID = 2");
		assertTrue(key, key.matches("\\d+"));
		String uid = row("select ASSETUID from ASSET where ASSETNUM = '" + key + "'");
		assertEquals(key + "|B1SITE|0|" + uid, row("select POLENUM, POLESITE, MXCREATIONSTATE, MXASSETUID from B1POLE where OBJECTID = 2"));
		assertEquals("GIS Cron Task|B1SITE|B1POLE|1",
				row("select DESCRIPTION, SITEID, PLUSSFEATURECLASS, PLUSSISGIS from ASSET where ASSETNUM = '" + key + "'"));
		// some set: logged as an error, left to the next run
		assertEquals("B1-300|null|1", row("select POLENUM, POLESITE, MXCREATIONSTATE from B1POLE where OBJECTID = 3"));
		assertTrue(logged.contains("Cron error: B1POLE - 3 - Missing relationship attribute values"));
		// all set, no such asset: created under the GIS record's key
		assertEquals("B1SITE|B1POLE|1", row("select SITEID, PLUSSFEATURECLASS, PLUSSISGIS from ASSET where ASSETNUM = 'B1-400'"));
		assertEquals("0", row("select MXCREATIONSTATE from B1POLE where OBJECTID = 4"));
		assertEquals("null|0", row("select POLENUM, MXCREATIONSTATE from B1POLE where OBJECTID = 5"));
		// failed: the later records' saves leave its asset linked to the hydrant
		assertEquals("1|B1HYDRANT|1",
				row("select MXCREATIONSTATE, PLUSSFEATURECLASS, PLUSSISGIS from B1POLE, ASSET where OBJECTID = 6 and ASSETNUM = POLENUM"));
		// a location, with its type, for the valve
		String location = row("select VALVELOC from B1VALVE");
		assertTrue(location, location.matches("\\d+"));
		assertEquals(location + "|B1SITE|0", row("select VALVELOC, VALVESITE, MXCREATIONSTATE from B1VALVE"));
		assertEquals("OPERATING|B1VALVE|1", row("select TYPE, PLUSSFEATURECLASS, PLUSSISGIS from LOCATIONS where LOCATION = '" + location + "'"));
		// no grant for the hydrants, and an unknown name
		assertEquals("1", row("select MXCREATIONSTATE from B1HYDRANT"));
		assertTrue(logged.contains("Cron user does not have editing authorization for the object B1HYDRANT on its related application"));
		assertTrue(logged.contains("GIS object B1NOSUCH not defined on GIS Admin application"));
	}

	@Test
	public void blankParameterStopsTheRun() throws Exception {
		assertFalse(CronTaskManager.runCronTask(TASK, "B1BLANK"));
		assertTrue(logged.contains("GISOBJECTS parameter missing"));
	}
}
