/*
 * Checks the map's auto-create feature-class fields for work orders and service requests, and the
 * label field paired with each. The GIS objects are inserted straight into the database once,
 * before the tests, and committed. A class is offered only when a SPATIAL_ relationship links it
 * from the host object. The label list holds the text attributes of the chosen class, less those
 * its where clause uses to link it. The label stays read-only until a class is chosen, and it is
 * cleared when the class changes or is cleared.
 */
package psdi.pluss.app.plussmngr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * The map manager's auto-create feature class (GIS objects linked to the work order or service request by a
 * SPATIAL_ relationship) and label (a text attribute of that object other than the linking ones).
 */
public class PlusSFldAutoCreateTest {

	/** The GIS objects: M5POLES linked from WORKORDER and SR, M5PIPES from WORKORDER only, M5LOOSE linked from none. */
	@BeforeClass
	public static void gisObjects() throws Exception {
		// Plain JDBC on the server's connection bypasses the object layer; the commit below lets
		// the server's object sets read these rows.
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (Statement st = con.createStatement()) {
			st.executeUpdate("insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME) values (next value for MAXSEQ, 'M5POLES'),"
					+ " (next value for MAXSEQ, 'M5PIPES'), (next value for MAXSEQ, 'M5LOOSE')");
			// SPATIAL_M5POLES is defined once for each parent, so M5POLES is offered for both
			// hosts; M5LOOSE has no relationship and must never be offered.
			st.executeUpdate("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values"
					+ " ('SPATIAL_M5POLES', 'WORKORDER', 'M5POLES', 'wonum = :wonum and siteid = :siteid'),"
					+ " ('SPATIAL_M5POLES', 'SR', 'M5POLES', 'ticketid = :ticketid and siteid = :siteid'),"
					+ " ('SPATIAL_M5PIPES', 'WORKORDER', 'M5PIPES', 'wonum = :wonum and siteid = :siteid')");
			// HEIGHT is DECIMAL, not text; WONUM, TICKETID and SITEID appear in the linking where
			// clauses.
			st.executeUpdate("insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, MAXTYPE, MAXATTRIBUTEID) values"
					+ " ('M5POLES', 'WONUM', 'UPPER', 3900), ('M5POLES', 'TICKETID', 'UPPER', 3901), ('M5POLES', 'SITEID', 'UPPER', 3902),"
					+ " ('M5POLES', 'LABEL', 'ALN', 3903), ('M5POLES', 'POLETYPE', 'UPPER', 3904), ('M5POLES', 'HEIGHT', 'DECIMAL', 3905)");
		}
		con.commit();
	}

	/** The values in the set, of this test's objects only (other tests register GIS objects of their own). */
	private static List<String> values(MboSetRemote set, String attribute) throws Exception {
		List<String> values = new ArrayList<String>();
		// getMbo returns null past the last row, which ends the loop.
		for (int i = 0; set.getMbo(i) != null; i++) {
			String value = set.getMbo(i).getString(attribute);
			// Only OBJECTNAME values are filtered to this test's three objects.
			if (!attribute.equals("OBJECTNAME") || Arrays.asList("M5POLES", "M5PIPES", "M5LOOSE").contains(value)) {
				values.add(value);
			}
		}
		// Sorted so the list's toString can be compared with a fixed string.
		java.util.Collections.sort(values);
		return values;
	}

	@Test
	public void featureClassOffersLinkedObjectsAndUnlocksTheLabelOfItsTextAttributes() throws Exception {
		MboSetRemote maps = MXServer.getMXServer().getMboSet("PLUSSMAPMANAGER", new UserInfo("MAXADMIN", "BEDFORD"));
		Mbo map = (Mbo) maps.add();
		map.setValue("MAPNAME", "M5FIELDS");
		// Each case holds the prefix, the expected classes and the expected labels for M5POLES.
		// For WO, WONUM and SITEID link the class and HEIGHT is decimal, which leaves LABEL,
		// POLETYPE and TICKETID; for SR, TICKETID and SITEID link it, so WONUM stays.
		String[][] cases = { { "WO", "[M5PIPES, M5POLES]", "[LABEL, POLETYPE, TICKETID]" }, { "SR", "[M5POLES]", "[LABEL, POLETYPE, WONUM]" } };
		for (String[] c : cases) {
			String fc = "AUTOCREATE" + c[0] + "FC";
			String label = "AUTOCREATE" + c[0] + "LABEL";
			try {
				map.setValue(label, "LABEL");
				fail(label + " is editable without a feature class");
			} catch (MXApplicationException e) {
				assertEquals("readonly", e.getErrorKey());
			}
			// M5PIPES has no SR relationship, so the SR case offers M5POLES only.
			assertEquals(c[1], values(map.getList(fc), "OBJECTNAME").toString());

			map.setValue(fc, "M5POLES");
			assertEquals(c[2], values(map.getList(label), "ATTRIBUTENAME").toString());
			map.setValue(label, "LABEL");
			// Changing the class must drop the label chosen for the old one.
			map.setValue(fc, "M5PIPES");
			assertTrue(label + " kept for another class", map.isNull(label));
			map.setValue(label, "POLETYPE");

			// Clearing the class must null the label and make it read-only again, so the next case
			// starts from the same state.
			map.setValueNull(fc);
			assertTrue(map.isNull(label));
			assertTrue(map.getMboValue(label).isReadOnly());
		}
	}
}
