/*
 * Checks what the work order map tab sends to the map when autolocate is turned on through the
 * PLUSSAUTOLOCATE variable. It moves between work orders, reads the sub-operations queued on the
 * session, and compares the autolocate parameters or message key in the second one. The variable's
 * earlier value is put back in the finally block.
 */
package psdi.pluss.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.webclient.beans.common.MapTabSite.subOperations;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.pluss.webclient.beans.common.MapTabSite;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** For work orders, an unlinked work order is located through its asset when autolocate is on. */
public class PlusSWOGisDataBeanTest {

	/**
	 * Returns the "params" object of one map command; anything other than a JSONObject fails the
	 * cast with a ClassCastException.
	 */
	static JSONObject params(Object command) {
		return (JSONObject) ((JSONObject) command).get("params");
	}

	@Test
	public void anUnlinkedWorkOrderIsShownAtItsAssetOrSaidToBeUnlocatable() throws Exception {
		// setVar returns the value it replaced, which is kept so the finally block can restore it
		// and later tests don't run with autolocate on.
		String autolocate = MapTabSite.setVar("PLUSSAUTOLOCATE", "1");
		try {
			AppInstance app = MapTabSite.open("WOTRACK");
			WebClientSession s = app.getWebClientSession();
			MapTabSite.goTo(app, "MT-W2");
			// The first sub-operation clears what the map shows, and the second carries the locate
			// request, so index 1 is read below.
			JSONArray ops = subOperations(s);
			assertEquals("clearCurrentlyShown", ((JSONObject) ops.get(0)).get("operation"));
			JSONObject located = params(ops.get(1));
			assertEquals(Boolean.TRUE, located.get("isAutolocate"));
			assertEquals("WORKORDER", located.get("autolocatedEntity"));
			assertEquals("WONUM", located.get("autolocateEntityColumn"));
			assertEquals("MT-W2", located.get("autolocateEntityNum"));
			// The asset that locates MT-W2 is both the feature number and the assetnum match
			// attribute.
			assertEquals("MT-P1", located.get("autolocateFeatureNum"));
			assertEquals("MT-P1", ((JSONObject) located.get("matchAttributes")).get("assetnum"));
			MapTabSite.goTo(app, "MT-W3");
			// MT-W3 is not located by any asset, so the second sub-operation carries a message key
			// instead of autolocate parameters.
			assertEquals("no_autolocate_curr_workorderid", params(subOperations(s).get(1)).get("MessageKey"));
			// given a service address, it is shown at the address's feature, numbered by the address code
			app.getAppBean().getMbo().setValue("PLUSSADDRESSCODE", "MT-A1");
			s.fireEvent(MapTabSite.map(app), "showCurrentRecordFromMap", null);
			assertEquals("MT-A1", params(subOperations(s).get(1)).get("autolocateFeatureNum"));
		} finally {
			MapTabSite.setVar("PLUSSAUTOLOCATE", autolocate);
		}
	}
}
