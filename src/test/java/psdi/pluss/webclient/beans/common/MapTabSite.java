package psdi.pluss.webclient.beans.common;

import static org.junit.Assert.assertNotNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.stub.mapservice.MapServiceServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * Site data of the map tab tests, made once: site TSITE; GIS objects TPOLE (assets) and TPARCEL
 * (locations) as layers 0 and 1 of map service TUtil, TWORKAREA (work orders) and TADDRESS (service
 * addresses) as layers 0 and 1 of TWork, served by the map-service replacement; the active map TMAP of
 * TSITE. Poles 1, 2, 4 and 5 are linked to assets MT-P1, MT-P2, MT-P4 and MT-P5; poles 3 and 6 and assets
 * MT-P3 and MT-P6 are free; parcel 1 is linked to location MT-L1, work area 1 to work order MT-W1 (asset
 * MT-P1), address point 1 to address MT-A1. Work orders MT-W2 (asset MT-P1) and MT-W3 (no asset, no
 * address) and SRs MT-S1 (asset MT-P2) and MT-S2 (location MT-L1) are not linked.
 */
public final class MapTabSite {

	public static final String SITE = "TSITE";
	public static MapServiceServer server;

	private MapTabSite() {
	}

	public static UserInfo user() {
		return new UserInfo("MAXADMIN", SITE);
	}

	public static synchronized void make() throws Exception {
		if (server != null) {
			return;
		}
		MXServer mx = MXServer.getMXServer();
		try (Statement st = mx.getDBConnection(null).createStatement()) {
			st.execute("insert into SITE (SITEID, ORGID, ACTIVE) values ('TSITE', 'TORG', 1)");
			st.execute("insert into GROUPUSER (USERID, GROUPNAME) select 'MAXADMIN', 'MAXADMIN' from dual"
					+ " where not exists (select 1 from GROUPUSER where USERID = 'MAXADMIN' and GROUPNAME = 'MAXADMIN')");
			for (String g : new String[] { "TPOLE:ASSET:assetnum:ASSETUID", "TPARCEL:LOCATIONS:location:LOCATIONSID",
					"TWORKAREA:WORKORDER:wonum:WORKORDERID", "TADDRESS:PLUSSSERVICEADDRESS:addresscode:PLUSSSERVICEADDRESSID" }) {
				String[] o = g.split(":");
				st.execute("create table " + o[0] + " (OBJECTID bigint, " + o[2] + " varchar(12), SITEID varchar(8), MX" + o[3]
						+ " bigint, SHAPE varchar(200))");
				st.execute("insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('" + o[0] + "', 'OBJECTID', 1)");
				st.execute("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values ('SPATIAL_" + o[0] + "', '" + o[1]
						+ "', '" + o[0] + "', '" + o[2] + " = :" + o[2] + " and siteid = :siteid')");
			}
			st.execute("insert into ASSET (ASSETUID, ASSETNUM, DESCRIPTION, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) values"
					+ " (next value for MAXSEQ, 'MT-P1', 'Pole one', 'TSITE', 'TORG', 'TPOLE', 1),"
					+ " (next value for MAXSEQ, 'MT-P2', 'Pole two', 'TSITE', 'TORG', 'TPOLE', 1),"
					+ " (next value for MAXSEQ, 'MT-P3', 'Pole three', 'TSITE', 'TORG', null, 0),"
					+ " (next value for MAXSEQ, 'MT-P4', 'Pole four', 'TSITE', 'TORG', 'TPOLE', 1),"
					+ " (next value for MAXSEQ, 'MT-P5', 'Pole five', 'TSITE', 'TORG', 'TPOLE', 1),"
					+ " (next value for MAXSEQ, 'MT-P6', 'Pole six', 'TSITE', 'TORG', null, 0)");
			st.execute("insert into LOCATIONS (LOCATIONSID, LOCATION, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) values"
					+ " (next value for MAXSEQ, 'MT-L1', 'TSITE', 'TORG', 'TPARCEL', 1)");
			st.execute("insert into WORKORDER (WORKORDERID, WONUM, ASSETNUM, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS) values"
					+ " (next value for MAXSEQ, 'MT-W1', 'MT-P1', 'TSITE', 'TORG', 'TWORKAREA', 1),"
					+ " (next value for MAXSEQ, 'MT-W2', 'MT-P1', 'TSITE', 'TORG', null, 0),"
					+ " (next value for MAXSEQ, 'MT-W3', null, 'TSITE', 'TORG', null, 0)");
			st.execute("insert into PLUSSSERVICEADDRESS (PLUSSSERVICEADDRESSID, ADDRESSCODE, SITEID, ORGID, PLUSSFEATURECLASS, PLUSSISGIS)"
					+ " values (next value for MAXSEQ, 'MT-A1', 'TSITE', 'TORG', 'TADDRESS', 1)");
			st.execute("insert into SR (TICKETUID, TICKETID, ASSETNUM, LOCATION, SITEID, ORGID) values"
					+ " (next value for MAXSEQ, 'MT-S1', 'MT-P2', null, 'TSITE', 'TORG'),"
					+ " (next value for MAXSEQ, 'MT-S2', null, 'MT-L1', 'TSITE', 'TORG')");
			st.execute("insert into TPOLE select cast(substring(ASSETNUM, 5) as int), ASSETNUM, 'TSITE', ASSETUID, 'POINT (1 1)'"
					+ " from ASSET where ASSETNUM in ('MT-P1', 'MT-P2', 'MT-P4', 'MT-P5')");
			st.execute("insert into TPOLE values (3, null, null, null, 'POINT (3 3)'), (6, null, null, null, 'POINT (6 6)')");
			st.execute("insert into TPARCEL select 1, 'MT-L1', 'TSITE', LOCATIONSID, 'POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))'"
					+ " from LOCATIONS where LOCATION = 'MT-L1'");
			st.execute("insert into TWORKAREA select 1, 'MT-W1', 'TSITE', WORKORDERID, 'POINT (1 2)' from WORKORDER"
					+ " where WONUM = 'MT-W1'");
			st.execute("insert into TWORKAREA values (2, null, null, null, 'POINT (2 1)')");
			st.execute("insert into TADDRESS select 1, 'MT-A1', 'TSITE', PLUSSSERVICEADDRESSID, 'POINT (2 2)' from PLUSSSERVICEADDRESS"
					+ " where ADDRESSCODE = 'MT-A1'");
		}
		mx.getDBConnection(null).commit();
		UserInfo user = user();
		MboSetRemote registered = mx.getMboSet("PLUSSFEATUREOBJECT", user);
		for (String name : new String[] { "TPOLE", "TPARCEL", "TWORKAREA", "TADDRESS" }) {
			registered.add().setValue("OBJECTNAME", name);
		}
		registered.save();

		server = MapServiceServer.start(0, "mapservice /arcgis/rest/services/TUtil/MapServer\n  Poles = TPOLE\n  Parcels = TPARCEL\n"
				+ "mapservice /arcgis/rest/services/TWork/MapServer\n  Work areas = TWORKAREA\n  Addresses = TADDRESS\n");
		MboSetRemote maps = mx.getMboSet("PLUSSMAPMANAGER", user);
		MboRemote map = maps.add();
		map.setValue("MAPNAME", "TMAP");
		map.setValue("ACTIVE", true);
		map.getMboSet("PLUSSMAPSITES").add().setValue("SITEID", SITE);
		String[][] services = { { "TUtil", "0:Poles:TPOLE", "1:Parcels:TPARCEL" },
				{ "TWork", "0:Work areas:TWORKAREA", "1:Addresses:TADDRESS" } };
		for (String[] s : services) {
			MboRemote service = map.getMboSet("PLUSSMAPSERVICE").add();
			service.setValue("SERVICENAME", s[0]);
			service.setValue("URL", server.url("/arcgis/rest/services/" + s[0] + "/MapServer"));
			for (int i = 1; i < s.length; i++) {
				String[] l = s[i].split(":");
				MboRemote layer = service.getMboSet("PLUSSMAPSERVICELAYER").add();
				layer.setValue("ID", l[0]);
				layer.setValue("LAYERNAME", l[1]);
				layer.setValue("OBJECTNAME", l[2]);
			}
		}
		maps.save();
	}

	/** Opens the app in a new session of the site's user; its app bean's list is the site's records. */
	public static AppInstance open(String app) throws Exception {
		make();
		AppInstance a = new WebClientSession(user()).openApp(app);
		a.getAppBean().getMboSet().setWhere("siteid = '" + SITE + "'");
		a.getAppBean().reset();
		return a;
	}

	/** Makes the app's record with this main attribute value (ASSETNUM, WONUM...) current, as a pick in the list does. */
	public static MboRemote goTo(AppInstance app, String key) throws Exception {
		MboSetRemote set = app.getAppBean().getMboSet();
		for (int i = 0; set.getMbo(i) != null; i++) {
			if (set.getMbo(i).getString(MapConfig.getMainAttribute(set.getName())).equals(key)) {
				app.getWebClientSession().newRequest();
				app.getAppBean().moveTo(i);
				return set.getMbo(i);
			}
		}
		throw new AssertionError("no record " + key);
	}

	/** The map bean of the app's map tab. */
	public static GISDataBean map(AppInstance app) {
		GISDataBean bean = (GISDataBean) app.getDataBean("plussmap");
		assertNotNull(bean);
		return bean;
	}

	/** The JSON command the last event put in the request, or null. */
	public static JSONObject command(WebClientSession session) throws Exception {
		Object c = session.getRequest().getAttribute("gisJsonCommand");
		return c == null ? null : JSONObject.parse(c.toString());
	}

	/** The sub-operations of an operationResult command. */
	public static JSONArray subOperations(WebClientSession session) throws Exception {
		return (JSONArray) ((JSONObject) command(session).get("params")).get("subOperations");
	}

	/**
	 * Presses the go-to-map button beside a field: fires the event its mxevent names from the field and the button, as the
	 * host does; the map bean of the dialog it opens.
	 */
	public static GISDataBean goToMap(WebClientSession session, String button) throws Exception {
		ComponentInstance pressed = session.findComponent(button);
		String dialog = pressed.getProperty("mxevent");
		WebClientEvent event = new WebClientEvent(dialog, pressed.getParentControl().getId(), null, session);
		event.setSourceControl(pressed.getParentControl());
		event.setSourceComponent(pressed);
		session.fireEvent(event);
		return (GISDataBean) session.getCurrentApp().getDataBean(dialog + "_map");
	}

	/** Sets a system-wide MAXVARS value; returns the previous one, which the test puts back afterwards. */
	public static String setVar(String name, String value) throws Exception {
		Connection c = MXServer.getMXServer().getDBConnection(null);
		String where = " where VARNAME = ? and ORGID is null and SITEID is null";
		String old;
		try (PreparedStatement get = c.prepareStatement("select VARVALUE from MAXVARS" + where);
				PreparedStatement set = c.prepareStatement("update MAXVARS set VARVALUE = ?" + where)) {
			get.setString(1, name);
			try (ResultSet rs = get.executeQuery()) {
				rs.next();
				old = rs.getString(1);
			}
			set.setString(1, value);
			set.setString(2, name);
			set.executeUpdate();
		}
		c.commit();
		return old;
	}
}
