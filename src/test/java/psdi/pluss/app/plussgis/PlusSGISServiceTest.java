/*
 * Checks the PLUSSGIS service mapping in both directions, between a GIS id field and its object
 * and back, plus an object's set name.
 */
package psdi.pluss.app.plussgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import psdi.server.MXServer;

/** The PLUSSGIS service maps GIS id fields to objects and back. */
public class PlusSGISServiceTest {

	@Test
	public void mapsGisFieldsAndObjectsBothWays() throws Exception {
		PlusSGISServiceRemote gis = (PlusSGISServiceRemote) MXServer.getMXServer().lookup("PLUSSGIS");
		assertEquals("ASSET", gis.mboForGisField("MXASSETUID"));
		assertEquals("MXTICKETUID", gis.gisFieldForMbo("SR"));
		// An object name is not a GIS field, so the lookup gives null.
		assertNull(gis.mboForGisField("ASSET"));
		assertEquals("Service Requests", gis.mboSetName("SR"));
	}
}
