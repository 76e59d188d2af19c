package psdi.pluss.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;
import psdi.util.MXApplicationException;

/** Jobs L2 and L3 on locations: a linked location is not deleted; its related features are those of its assets. */
public class PlusSLocationTest {

	@BeforeClass
	public static void site() throws Exception {
		GisSiteData.make();
	}

	@Test
	public void aLinkedLocationIsNotDeletedAndItsRelatedFeaturesAreThoseOfItsAssets() throws Exception {
		MboRemote location = GisSiteData.saved("LOCATIONS", "LOCATION", "GL400");
		GisSiteData.link("GPARCEL", location);
		MboRemote pole = GisSiteData.link("GPOLE", GisSiteData.saved("ASSET", "ASSETNUM", "GA400", "LOCATION", "GL400"));

		MboRemote linked = GisSiteData.reread(location);
		try {
			linked.delete();
			fail("a linked location was deleted");
		} catch (MXApplicationException e) {
			assertEquals("plussgis#cantDeleteLocationLinked", e.getErrorGroup() + "#" + e.getErrorKey());
		}
		assertEquals("", linked.duplicate().getString("PLUSSFEATURECLASS"));
		Set<MboRemote> related = ((SpatialRelatedMbo) linked).findRelatedFeatures();
		assertEquals(1, related.size());
		assertEquals(pole.getUniqueIDValue(), related.iterator().next().getUniqueIDValue());
	}
}
