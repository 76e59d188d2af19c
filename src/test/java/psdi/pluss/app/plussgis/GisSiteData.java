package psdi.pluss.app.plussgis;

import java.sql.Connection;
import java.sql.Statement;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * Site data of the GIS administration and linking tests, made once per JVM: site GSITE of
 * organisation GORG, GIS objects GPOLE and GVALVE linked from assets and GPARCEL linked from
 * locations (each a table with OBJECTID and link columns, and its SPATIAL_ relationship), all three
 * registered in GIS Admin, and the active map GMAP of GSITE with layers of all three. GHYDRANT
 * (from assets) and GMANHOLE (from locations) are left for registration.
 */
public final class GisSiteData {

	public static final String SITE = "GSITE";

	private static boolean made;

	private GisSiteData() {
	}

	/** The administrator, inserting into GSITE. */
	public static UserInfo admin() {
		return new UserInfo("MAXADMIN", SITE);
	}

	public static synchronized void make() throws Exception {
		if (made) {
			return;
		}
		made = true;
		MXServer server = MXServer.getMXServer();
		Connection con = server.getDBConnection(null);
		try (Statement st = con.createStatement()) {
			st.execute("insert into SITE (SITEID, ORGID, ACTIVE) values ('GSITE', 'GORG', 1)");
			st.execute("insert into ORGANIZATION (ORGANIZATIONID, ORGID, ACTIVE) values (next value for MAXSEQ, 'GORG', 1),"
					+ " (next value for MAXSEQ, 'GOLDORG', 0)");
			st.execute("insert into GROUPUSER (USERID, GROUPNAME, GROUPUSERID) select 'MAXADMIN', 'MAXADMIN', next value for MAXSEQ"
					+ " from dual where not exists (select 1 from GROUPUSER where USERID = 'MAXADMIN' and GROUPNAME = 'MAXADMIN')");
			String[][] objects = { { "GPOLE", "ASSET", "assetnum = :assetnum and siteid = :siteid" },
					{ "GVALVE", "ASSET", "assetnum = :assetnum and siteid = :siteid" },
					{ "GPARCEL", "LOCATIONS", "location = :location and siteid = :siteid" },
					{ "GHYDRANT", "ASSET", "assetnum = :assetnum and siteid = :siteid" },
					{ "GMANHOLE", "LOCATIONS", "location = :location and siteid = :siteid" } };
			for (String[] o : objects) {
				st.execute("create table " + o[0] + " (OBJECTID bigint, NAME varchar(30), ASSETNUM varchar(12), LOCATION varchar(12),"
						+ " SITEID varchar(8), ORGID varchar(8), MXASSETUID bigint, MXLOCATIONSID bigint)");
				st.execute("insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED, PERSISTENT) values ('" + o[0]
						+ "', 'OBJECTID', 1, 1)");
				st.execute("insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, CLASSNAME, MAXTYPE, MAXATTRIBUTEID) values"
						+ " ('" + o[0] + "', 'SITEID', 'psdi.pluss.app.plussgis.PlusSFldSiteID', 'UPPER', 1900),"
						+ " ('" + o[0] + "', 'ORGID', 'psdi.pluss.app.plussgis.PlusSFldOrgID', 'UPPER', 1901),"
						+ " ('" + o[0] + "', 'OBJECTID', 'psdi.pluss.app.plussgis.PlusSFldObjectId', 'BIGINT', 1902)");
				st.execute("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values ('SPATIAL_" + o[0] + "', '" + o[1]
						+ "', '" + o[0] + "', '" + o[2] + "')");
			}
			st.execute("insert into PLUSSMAPMANAGER (PLUSSMAPMANAGERID, MAPNAME, ACTIVE) values (next value for MAXSEQ, 'GMAP', 1)");
			st.execute("insert into PLUSSMAPSITES (PLUSSMAPSITESID, MAPNAME, SITEID) values (next value for MAXSEQ, 'GMAP', 'GSITE')");
			st.execute("insert into PLUSSMAPSERVICELAYER (PLUSSMAPSERVICELAYERID, MAPNAME, MAPSERVICEUID, ID, LAYERNAME, OBJECTNAME)"
					+ " values (next value for MAXSEQ, 'GMAP', 1, '0', 'Poles', 'GPOLE'), (next value for MAXSEQ, 'GMAP', 1, '1', 'Valves', 'GVALVE'),"
					+ " (next value for MAXSEQ, 'GMAP', 1, '2', 'Parcels', 'GPARCEL')");
		}
		con.commit();
		MboSetRemote registered = server.getMboSet("PLUSSFEATUREOBJECT", admin());
		for (String name : new String[] { "GPOLE", "GVALVE", "GPARCEL" }) {
			registered.add().setValue("OBJECTNAME", name);
		}
		registered.save();
	}

	/** A new saved row of the object, with the given values set as the user sets them. */
	public static MboRemote saved(String object, String... attributesAndValues) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet(object, admin());
		MboRemote row = set.add();
		for (int i = 0; i < attributesAndValues.length; i += 2) {
			row.setValue(attributesAndValues[i], attributesAndValues[i + 1]);
		}
		set.save();
		return reread(row);
	}

	/** The row read again from the database in a set of its own. */
	public static MboRemote reread(MboRemote row) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet(row.getName(), admin());
		set.setWhere(row.getUniqueIDName() + " = " + row.getUniqueIDValue());
		set.reset();
		return set.getMbo(0);
	}
}
