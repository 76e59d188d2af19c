/*
 * Checks that saving a map-service layer creates one signature option per application, each
 * granted to MAXADMIN, and that deleting the layer or its service removes them. Options and grants
 * are read back with plain SQL from SIGOPTION and APPLICATIONAUTH. A PRODUCTUPDATE row inserted
 * first adds an extended object as one more application. A finally block removes that row so it
 * does not stay for later tests.
 */
package psdi.pluss.app.plussmngr;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/** A map-service layer's options (SIGOPTION with MAXADMIN's APPLICATIONAUTH) for each application, named after a long map name. */
public class PlusSMapServiceLayerTest {

	private final MXServer server = MXServer.getMXServer();
	private final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	/**
	 * Binds the single string parameter and collects column 1 of each row in query order; it
	 * closes the statement and result set it opens.
	 */
	private List<String> rows(String sql, String option) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(sql)) {
			ps.setString(1, option);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(rs.getString(1));
				}
			}
		}
		return rows;
	}

	private List<String> options(String option) throws Exception {
		// Each row comes back as the application and the description joined by a space, ordered by
		// application, for comparison with a built list.
		return rows("select APP || ' ' || DESCRIPTION from SIGOPTION where OPTIONNAME = ? order by APP", option);
	}

	private List<String> grants(String option) throws Exception {
		return rows("select APP || ' ' || GROUPNAME from APPLICATIONAUTH where OPTIONNAME = ? order by APP", option);
	}

	/**
	 * Runs one update and commits, so the server's own object sets see the change.
	 */
	private void sql(String sql) throws Exception {
		Connection con = server.getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			ps.executeUpdate();
		}
		con.commit();
	}

	@Test
	public void aNewLayerGetsOptionsForEachApplicationAndDeletingItRemovesThem() throws Exception {
		sql("insert into PRODUCTUPDATE (SOURCEPRODUCT, BASEATTR, EXTENDATTR) values ('spatial', 'ASSET', 'M4ASSET'), ('spatial', 'INVENTOR', 'M4INV')");
		try {
			MboSetRemote maps = server.getMboSet("PLUSSMAPMANAGER", user);
			MboRemote map = maps.add();
			// A long map name; both the option name and its description embed it in full.
			map.setValue("MAPNAME", "M4NORTHSHORELAKES");
			MboRemote service = map.getMboSet("PLUSSMAPSERVICE").add();
			service.setValue("SERVICENAME", "Roads");
			service.setValue("URL", "http://localhost:1/arcgis/rest/services/M4Roads/MapServer");
			MboSetRemote layers = service.getMboSet("PLUSSMAPSERVICELAYER");
			// Two layers, so deleting one can be checked against the other's options.
			for (String[] row : new String[][] { { "7", "Roads/Streets" }, { "8", "Roads/Bridges" } }) {
				MboRemote layer = layers.add();
				layer.setValue("ID", row[0]);
				layer.setValue("LAYERNAME", row[1]);
			}
			maps.save();

			// Option names follow PLUSSL-map-serviceid-layerID; for layer 7 that is
			// PLUSSL-M4NORTHSHORELAKES-, the service id, then -7.
			String prefix = "PLUSSL-M4NORTHSHORELAKES-" + service.getString("PLUSSMAPSERVICEID") + "-";
			// The description is GIS Layer /map/serviceid/layer name.
			String description = "GIS Layer /M4NORTHSHORELAKES/" + service.getString("PLUSSMAPSERVICEID") + "/Roads/Streets";
			List<String> expected = new ArrayList<String>();
			// ASSET, LOCATION, PLUSSSRVAD, SR and WOTRACK are expected, plus M4ASSET, which
			// extends ASSET; M4INV extends INVENTOR, which is not among them, so it adds no
			// option.
			for (String app : new String[] { "ASSET", "LOCATION", "M4ASSET", "PLUSSSRVAD", "SR", "WOTRACK" }) {
				expected.add(app + " " + description);
			}
			assertEquals(expected, options(prefix + "7"));
			assertEquals(Arrays.asList("ASSET MAXADMIN", "LOCATION MAXADMIN", "M4ASSET MAXADMIN", "PLUSSSRVAD MAXADMIN",
					"SR MAXADMIN", "WOTRACK MAXADMIN"), grants(prefix + "7"));
			// Layer 8 gets the same six grants.
			assertEquals(6, grants(prefix + "8").size());

			// on the map read again: deleting one layer removes its options only; deleting the service removes
			// those of its other layers
			maps = server.getMboSet("PLUSSMAPMANAGER", user);
			maps.setWhere("mapname = 'M4NORTHSHORELAKES'");
			service = maps.getMbo(0).getMboSet("PLUSSMAPSERVICE").getMbo(0);
			layers = service.getMboSet("PLUSSMAPSERVICELAYER");
			// The layer with ID 7 is found by its value, since no order is set on the read-back
			// set.
			for (int i = 0; layers.getMbo(i) != null; i++) {
				if (layers.getMbo(i).getString("ID").equals("7")) {
					layers.getMbo(i).delete();
				}
			}
			maps.save();
			// Neither table may hold a row for layer 7, while layer 8 keeps all six options.
			assertEquals(0, options(prefix + "7").size() + grants(prefix + "7").size());
			assertEquals(6, options(prefix + "8").size());
			// Deleting the service must take the options of its remaining layer with it.
			service.delete();
			maps.save();
			assertEquals(0, options(prefix + "8").size() + grants(prefix + "8").size());
		} finally {
			// Runs whether the asserts pass or not, so the extension rows do not stay for later
			// tests.
			sql("delete from PRODUCTUPDATE where EXTENDATTR in ('M4ASSET', 'M4INV')");
		}
	}
}
