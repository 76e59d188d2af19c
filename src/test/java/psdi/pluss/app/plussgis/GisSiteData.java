package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * Site data of the GIS administration and linking tests, made once: site GSITE of organisation
 * GORG; GIS objects (tables with OBJECTID and link columns, each with its SPATIAL_ relationship)
 * GPOLE and GVALVE from assets, GPARCEL from locations, GWORKAREA from work orders and GREQUEST from
 * service requests, registered in GIS Admin, and GHYDRANT (assets) and GMANHOLE (locations) left
 * to register; the active map GMAP of GSITE with layers of GPOLE, GVALVE and GPARCEL.
 */
public final class GisSiteData {

	public static final String SITE = "GSITE";
	private static boolean made;

	private GisSiteData() {
	}

	public static UserInfo admin() {
		return new UserInfo("MAXADMIN", SITE);
	}

	public static synchronized void make() throws Exception {
		if (made) {
			return;
		}
		made = true;
		MXServer server = MXServer.getMXServer();
		try (Statement st = server.getDBConnection(null).createStatement()) {
			st.execute("insert into SITE (SITEID, ORGID, ACTIVE) values ('GSITE', 'GORG', 1)");
			st.execute("insert into ORGANIZATION (ORGID, ACTIVE) values ('GORG', 1), ('GOLDORG', 0)");
			st.execute("insert into GROUPUSER (USERID, GROUPNAME) select 'MAXADMIN', 'MAXADMIN' from dual"
					+ " where not exists (select 1 from GROUPUSER where USERID = 'MAXADMIN' and GROUPNAME = 'MAXADMIN')");
			for (String object : "GPOLE:ASSET:assetnum GVALVE:ASSET:assetnum GPARCEL:LOCATIONS:location GHYDRANT:ASSET:assetnum"
					.concat(" GMANHOLE:LOCATIONS:location GWORKAREA:WORKORDER:wonum GREQUEST:SR:ticketid").split(" ")) {
				String[] o = object.split(":");
				st.execute("create table " + o[0] + " (OBJECTID bigint, ASSETNUM varchar(12), LOCATION varchar(12), WONUM varchar(12),"
						+ " TICKETID varchar(12), SITEID varchar(8), ORGID varchar(8), MXASSETUID bigint, MXLOCATIONSID bigint,"
						+ " MXWORKORDERID bigint, MXTICKETUID bigint)");
				st.execute("insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('" + o[0] + "', 'OBJECTID', 1)");
				String fld = "', 'psdi.pluss.app.plussgis.PlusSFld";
				st.execute("insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE) values ('" + o[0] + "', 'SITEID" + fld
						+ "SiteID', 'UPPER'), ('" + o[0] + "', 'ORGID" + fld + "OrgID', 'UPPER'), ('" + o[0] + "', 'OBJECTID" + fld
						+ "ObjectId', 'BIGINT')");
				st.execute("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values ('SPATIAL_" + o[0] + "', '" + o[1]
						+ "', '" + o[0] + "', '" + o[2] + " = :" + o[2] + " and siteid = :siteid')");
			}
			st.execute("insert into PLUSSMAPMANAGER (MAPNAME, ACTIVE) values ('GMAP', 1)");
			st.execute("insert into PLUSSMAPSITES (MAPNAME, SITEID) values ('GMAP', 'GSITE')");
			st.execute("insert into PLUSSMAPSERVICELAYER (MAPNAME, MAPSERVICEUID, ID, OBJECTNAME) values ('GMAP', 1, '0', 'GPOLE'),"
					+ " ('GMAP', 1, '1', 'GVALVE'), ('GMAP', 1, '2', 'GPARCEL')");
		}
		server.getDBConnection(null).commit();
		MboSetRemote registered = server.getMboSet("PLUSSFEATUREOBJECT", admin());
		for (String name : new String[] { "GPOLE", "GVALVE", "GPARCEL", "GWORKAREA", "GREQUEST" }) {
			registered.add().setValue("OBJECTNAME", name);
		}
		registered.save();
	}

	/** A new row of the object with the values set as the user sets them, saved and read again. */
	public static MboRemote saved(String object, String... attributesAndValues) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, admin());
		MboRemote row = set.add();
		for (int i = 0; i < attributesAndValues.length; i += 2) {
			row.setValue(attributesAndValues[i], attributesAndValues[i + 1]);
		}
		set.save();
		return reread(row);
	}

	/** A new GIS row of the object linked to the record as the map tab links them, both saved; the GIS row read again. */
	public static MboRemote link(String object, MboRemote record) throws Exception {
		MboSetRemote features = MXServer.getMXServer().getMboSet(object, admin());
		MboRemote feature = features.add();
		LinkUtil.linkFeature(feature, record);
		features.save();
		record.getThisMboSet().save();
		return reread(feature);
	}

	/** The row read again from the database in a set of its own (null once deleted). */
	public static MboRemote reread(MboRemote row) throws Exception {
		return readAs(admin(), row);
	}

	public static MboRemote readAs(UserInfo user, MboRemote row) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet(row.getName(), user);
		set.setWhere(row.getUniqueIDName() + " = " + row.getUniqueIDValue());
		set.reset();
		return set.getMbo(0);
	}

	/** The values of the attribute in the set's rows. */
	public static List<String> values(MboSetRemote set, String attribute) throws Exception {
		List<String> values = new ArrayList<String>();
		for (int i = 0; set.getMbo(i) != null; i++) {
			values.add(set.getMbo(i).getString(attribute));
		}
		return values;
	}

	public interface Step {
		void run() throws Exception;
	}

	/** The step is refused with the message group#key, shown to the user as its text. */
	public static void refused(String message, Step step) throws Exception {
		try {
			step.run();
			fail("not refused: " + message);
		} catch (MXApplicationException e) {
			assertEquals(message, e.getErrorGroup() + "#" + e.getErrorKey());
			assertNotEquals(message, e.getMessage());
		}
	}
}
