// Part of the stand-in host: the start example. It boots the stand-in host with the plug-in's registration and, as a user
// would through the map manager, defines a map, then prints what was saved; then it opens the asset application, as the
// web client does, and prints the configuration its map tab gives the map page.
package psdi.server;

import java.sql.PreparedStatement;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.security.UserInfo;
import psdi.webclient.system.session.WebClientSession;

public class Example {

	public static void main(String[] args) throws Exception {
		MXServer server = MXServer.getMXServer();
		UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(
				"merge into SITE (SITEID, ORGID, DESCRIPTION, ACTIVE, SITEUID) key (SITEID) values ('BEDFORD', 'EAGLENA', 'Bedford', 1, 1)")) {
			ps.executeUpdate();
		}
		// the administrator in the administrators' group, and an asset whose map tab is opened below
		for (String sql : new String[] { "merge into GROUPUSER (USERID, GROUPNAME) key (USERID, GROUPNAME) values ('MAXADMIN', 'MAXADMIN')",
				"merge into ASSET (ASSETUID, ASSETNUM, DESCRIPTION, SITEID, ORGID) key (ASSETNUM, SITEID) values (1, 'HYD-100', 'Hydrant',"
						+ " 'BEDFORD', 'EAGLENA')" }) {
			try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(sql)) {
				ps.executeUpdate();
			}
		}

		MboSetRemote maps = server.getMboSet("PLUSSMAPMANAGER", user);
		maps.setWhere("mapname = 'CITY'");
		maps.reset();
		if (maps.getMbo(0) != null) {
			maps.getMbo(0).delete();
			maps.save();
		}
		MboRemote map = maps.add();
		map.setValue("MAPNAME", "CITY");
		map.setValue("DESCRIPTION", "City map");
		map.setValue("ACTIVE", true);
		map.getMboSet("PLUSSMAPSITES").add().setValue("SITEID", "BEDFORD");
		MboRemote service = map.getMboSet("PLUSSMAPSERVICE").add();
		service.setValue("SERVICENAME", "Utilities");
		service.setValue("URL", "http://localhost:8399/arcgis/services/Utilities/MapServer?wsdl");
		MboSetRemote layers = service.getMboSet("PLUSSMAPSERVICELAYER");
		String[][] layerRows = { { "0", "Hydrants" }, { "1", "Water mains" } };
		for (String[] row : layerRows) {
			MboRemote layer = layers.add();
			layer.setValue("ID", row[0]);
			layer.setValue("LAYERNAME", row[1]);
		}
		maps.save();

		MboSetRemote saved = server.getMboSet("PLUSSMAPMANAGER", user);
		saved.setWhere("mapname = 'CITY'");
		saved.reset();
		MboRemote m = saved.getMbo(0);
		System.out.println("Map " + m.getString("MAPNAME") + " (" + m.getString("DESCRIPTION") + "), active " + m.getString("ACTIVE")
				+ ", site " + m.getMboSet("PLUSSMAPSITES").getMbo(0).getString("SITEID"));
		MboSetRemote services = m.getMboSet("PLUSSMAPSERVICE");
		for (int i = 0; services.getMbo(i) != null; i++) {
			MboRemote s = services.getMbo(i);
			System.out.println("  service " + s.getString("MAPSERVICEUID") + " " + s.getString("SERVICENAME") + " " + s.getString("URL")
					+ " transparency " + s.getString("TRANSPARENCY"));
			MboSetRemote l = s.getMboSet("PLUSSMAPSERVICELAYER");
			for (int j = 0; l.getMbo(j) != null; j++) {
				System.out.println("    layer " + l.getMbo(j).getString("ID") + " " + l.getMbo(j).getString("LAYERNAME"));
			}
		}

		GISDataBean mapTab = (GISDataBean) new WebClientSession(user).openApp("ASSET").getDataBean("plussmap");
		System.out.println("Map tab of the asset application: " + mapTab.getMapConfiguration());
	}
}
