/*
 * Opens the SR map tab through MapTabSite, goes to a service request and fires
 * showCurrentRecordFromMap on the map bean. With PLUSSAUTOLOCATE not set to 1 the command sent is
 * clearCurrentlyShown. With it set to 1, the second sub-operation's params name the SR and the
 * feature it is located at: MT-P2 for MT-S1, and location MT-L1 for MT-S2. The variable's earlier
 * value is put back in the finally block.
 */
package psdi.pluss.webclient.beans.servicerequest;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.webclient.beans.common.MapTabSite.command;
import static psdi.pluss.webclient.beans.common.MapTabSite.subOperations;

import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.pluss.webclient.beans.common.GISDataBean;
import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** For service requests, the map page asks to show the current SR, located through its asset or location when autolocate is on. */
public class PlusSSRGisDataBeanTest {

	@Test
	public void anUnlinkedServiceRequestIsShownAtItsAssetOnlyWithAutolocate() throws Exception {
		AppInstance app = MapTabSite.open("SR");
		WebClientSession s = app.getWebClientSession();
		GISDataBean map = MapTabSite.map(app);
		MapTabSite.goTo(app, "MT-S1");
		s.newRequest();
		s.fireEvent(map, "showCurrentRecordFromMap", null);
		assertEquals("clearCurrentlyShown", command(s).get("operation"));
		// setVar returns the previous value, kept so the finally can restore it for other tests.
		String autolocate = MapTabSite.setVar("PLUSSAUTOLOCATE", "1");
		try {
			s.fireEvent(map, "showCurrentRecordFromMap", null);
			// The params of sub-operation 1 carry the autolocate fields.
			JSONObject located = (JSONObject) ((JSONObject) subOperations(s).get(1)).get("params");
			assertEquals("SR", located.get("autolocatedEntity"));
			assertEquals("TICKETID", located.get("autolocateEntityColumn"));
			assertEquals("MT-S1", located.get("autolocateEntityNum"));
			assertEquals("MT-P2", located.get("autolocateFeatureNum"));
			// an SR without an asset is located through its own location
			MapTabSite.goTo(app, "MT-S2");
			s.fireEvent(map, "showCurrentRecordFromMap", null);
			assertEquals("MT-L1", ((JSONObject) ((JSONObject) subOperations(s).get(1)).get("params")).get("autolocateFeatureNum"));
		} finally {
			MapTabSite.setVar("PLUSSAUTOLOCATE", autolocate);
		}
	}
}
