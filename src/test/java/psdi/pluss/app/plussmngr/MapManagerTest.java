/*
 * Exercises the PLUSSMAPMANAGER set through the server for one user and site. Maps are built in
 * memory with their sites, services, layers, geocode and geometry services, then stored by one
 * save on the top set. A fresh set with a where clause reads them back to check what the save
 * filled in. The tests also check that service ids keep rising across maps, that deleting a map or
 * a service takes its dependent rows with it, and that field checks refuse bad values and rewrite
 * SOAP-form service URLs. Each test uses its own map names, so rows left in the database by one
 * test do not collide with another's.
 */
package psdi.pluss.app.plussmngr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Defining a map through the map manager's sets and field classes. */
public class MapManagerTest {

	/**
	 * One server instance; every set below is opened through it for the same user, so later reads
	 * see earlier saves.
	 */
	private final MXServer server = MXServer.getMXServer();
	private final UserInfo user = new UserInfo("MAXADMIN", "BEDFORD");

	/**
	 * The map is only added to the given set; it is stored when that set is saved.
	 */
	private MboRemote newMap(MboSetRemote maps, String name) throws Exception {
		MboRemote map = maps.add();
		map.setValue("MAPNAME", name);
		return map;
	}

	private MboRemote addService(MboRemote map, String name, String url) throws Exception {
		// Added through the map's relationship, so the service is saved along with the map's set
		// and linked to that map.
		MboRemote service = map.getMboSet("PLUSSMAPSERVICE").add();
		service.setValue("SERVICENAME", name);
		service.setValue("URL", url);
		return service;
	}

	@Test
	public void definesAMapWithItsChildren() throws Exception {
		MboSetRemote maps = server.getMboSet("PLUSSMAPMANAGER", user);
		MboRemote map = newMap(maps, "M1CITY");
		map.getMboSet("PLUSSMAPSITES").add().setValue("SITEID", "BEDFORD", 2L);
		MboRemote roads = addService(map, "Roads", "http://localhost:1/arcgis/rest/services/Roads/MapServer");
		MboRemote water = addService(map, "Water", "http://localhost:1/arcgis/rest/services/Water/MapServer");
		// The layer is added under the roads service, so after the save it must carry that
		// service's MAPSERVICEUID and the map's name.
		MboRemote layer = roads.getMboSet("PLUSSMAPSERVICELAYER").add();
		layer.setValue("ID", "3");
		layer.setValue("LAYERNAME", "Streets");
		map.getMboSet("PLUSSGEOCODESERVICE").add().setValue("URL", "http://localhost:1/arcgis/rest/services/Locator/GeocodeServer");
		map.getMboSet("PLUSSGEOMETRYSERVICE").add().setValue("GEOMSERVURL", "http://localhost:1/arcgis/rest/services/G/GeometryServer");
		// One save on the top set stores the map and every child added through its relationships.
		maps.save();

		// A new set with a where clause reads from the database, so the asserts below check stored
		// values rather than the rows still held in memory.
		MboSetRemote read = server.getMboSet("PLUSSMAPMANAGER", user);
		read.setWhere("mapname = 'M1CITY'");
		read.reset();
		MboRemote saved = read.getMbo(0);
		assertEquals("BEDFORD", saved.getMboSet("PLUSSMAPSITES").getMbo(0).getString("SITEID"));
		MboSetRemote services = saved.getMboSet("PLUSSMAPSERVICE");
		assertEquals(2, services.count());
		// TRANSPARENCY was never set, so 0 is the value the save leaves.
		assertEquals(0, services.getMbo(0).getInt("TRANSPARENCY"));
		// Two services of the same map must get different MAPSERVICEUID values.
		assertTrue(roads.getInt("MAPSERVICEUID") != water.getInt("MAPSERVICEUID"));
		// The layer is reached from the map, not through its service, so it must match the map by
		// MAPNAME.
		MboRemote savedLayer = saved.getMboSet("PLUSSMAPSERVICELAYER").getMbo(0);
		assertEquals("M1CITY", savedLayer.getString("MAPNAME"));
		assertEquals(roads.getInt("MAPSERVICEUID"), savedLayer.getInt("MAPSERVICEUID"));
		assertEquals("M1CITY", saved.getMboSet("PLUSSGEOCODESERVICE").getMbo(0).getString("MAPNAME"));
		assertEquals("M1CITY", saved.getMboSet("PLUSSGEOMETRYSERVICE").getMbo(0).getString("MAPNAME"));
		// the services of other maps take ids after the highest one saved
		MboRemote town = newMap(maps, "M1TOWN");
		MboRemote bus = addService(town, "Bus", "http://localhost:1/arcgis/rest/services/Bus/MapServer");
		MboRemote tram = addService(town, "Tram", "http://localhost:1/arcgis/rest/services/Tram/MapServer");
		maps.save();
		// This map and service are never saved; the id is read right after the add and must still
		// exceed both ids saved for the town map.
		int port = addService(newMap(maps, "M1PORT"), "Port", "http://localhost:1/arcgis/rest/services/P/MapServer").getInt("MAPSERVICEUID");
		assertTrue(port > Math.max(bus.getInt("MAPSERVICEUID"), tram.getInt("MAPSERVICEUID")));
		// A set matching no rows still answers getNextUniqueId, which must come out above the last
		// saved id.
		MboSetRemote none = server.getMboSet("PLUSSMAPSERVICE", user);
		none.setWhere("1=0");
		assertTrue(((PlusSMapServiceSetRemote) none).getNextUniqueId() > tram.getInt("MAPSERVICEUID"));

		// Deleting the saved map and saving its set must remove its rows from each child table
		// listed below.
		saved.delete();
		read.save();
		// Each table is queried by MAPNAME on its own; its name is the assert message, so a
		// failure names the table still holding rows.
		for (String child : new String[] { "PLUSSMAPSITES", "PLUSSMAPSERVICE", "PLUSSGEOCODESERVICE", "PLUSSMAPSERVICELAYER" }) {
			MboSetRemote left = server.getMboSet(child, user);
			left.setWhere("mapname = 'M1CITY'");
			left.reset();
			assertEquals(child, 0, left.count());
		}
	}

	@Test
	public void deletingAServiceRemovesItsLayers() throws Exception {
		MboSetRemote maps = server.getMboSet("PLUSSMAPMANAGER", user);
		MboRemote map = newMap(maps, "M1DEL");
		MboRemote service = addService(map, "Parcels", "http://localhost:1/arcgis/rest/services/Parcels/MapServer");
		service.getMboSet("PLUSSMAPSERVICELAYER").add().setValue("ID", "0");
		maps.save();
		// The service is deleted after the first save, so its layer is already stored and must be
		// removed by the second save.
		service.delete();
		maps.save();
		MboSetRemote layers = server.getMboSet("PLUSSMAPSERVICELAYER", user);
		layers.setWhere("mapname = 'M1DEL'");
		layers.reset();
		assertEquals(0, layers.count());
	}

	@Test
	public void fieldChecksRefuseDuplicatesAndBadTransparencyAndNormaliseURLs() throws Exception {
		MboSetRemote maps = server.getMboSet("PLUSSMAPMANAGER", user);
		MboRemote map = newMap(maps, "M2CHECK");
		addService(map, "Roads", "http://localhost:1/arcgis/rest/services/Roads/MapServer");
		MboRemote other = addService(map, "Other", "http://localhost:1/arcgis/rest/services/Other/MapServer");
		// A second service may take neither the first one's URL nor its name, and transparency
		// above 100 is refused.
		expect("pluss_mapmanager_duplicateurl", other, "URL", "http://localhost:1/arcgis/rest/services/Roads/MapServer");
		expect("pluss_mapmanager_duplicateservicename", other, "SERVICENAME", "Roads");
		expect("INVALIDTRANSPARENCY", other, "TRANSPARENCY", "101");
		// 100 is accepted and kept as the upper bound.
		other.setValue("TRANSPARENCY", "100");
		assertEquals(100, other.getInt("TRANSPARENCY"));

		// Every URL field (service, geocode service, geometry service and the map's own geometry
		// URL) must rewrite the SOAP form into the REST form.
		restForm(other, "URL", "Other/MapServer");
		restForm(map.getMboSet("PLUSSGEOCODESERVICE").add(), "URL", "X/GeocodeServer");
		restForm(map.getMboSet("PLUSSGEOMETRYSERVICE").add(), "GEOMSERVURL", "X/GeometryServer");
		restForm(map, "GEOMSERVURL", "X/GeometryServer");
	}

	/** A URL given in the SOAP form (.../services/...?wsdl) is kept in the REST form. */
	private static void restForm(MboRemote mbo, String attribute, String service) throws Exception {
		mbo.setValue(attribute, "http://host/arcgis/services/" + service + "?wsdl");
		assertEquals("http://host/arcgis/rest/services/" + service, mbo.getString(attribute));
	}

	/**
	 * Sets a value that must be refused with the given key, then checks the refused value left the
	 * attribute as it was.
	 */
	private static void expect(String key, MboRemote mbo, String attribute, String value) throws Exception {
		String before = mbo.getString(attribute);
		try {
			mbo.setValue(attribute, value);
			// fail throws an AssertionError, which the catch below does not take, so an accepted
			// value ends the test.
			fail("accepted " + attribute + " " + value);
		} catch (MXApplicationException e) {
			assertEquals(key, e.getErrorKey());
		}
		assertEquals(before, mbo.getString(attribute));
	}
}
