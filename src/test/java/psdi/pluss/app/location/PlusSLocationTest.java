/*
 * Checks that a location linked to a GIS row cannot be deleted, that a duplicate starts with no
 * feature class, and that its related features are those of its assets only, not its own parcel.
 */
package psdi.pluss.app.location;

import static org.junit.Assert.assertEquals;
import static psdi.pluss.app.plussgis.GisSiteData.link;
import static psdi.pluss.app.plussgis.GisSiteData.saved;

import java.util.Set;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.pluss.app.plussgis.GisSiteData;
import psdi.pluss.mbo.interfaces.SpatialRelatedMbo;

/** Locations: a linked location is not deleted; its related features are those of its assets. */
public class PlusSLocationTest {

	@Test
	public void aLinkedLocationIsNotDeletedAndItsRelatedFeaturesAreThoseOfItsAssets() throws Exception {
		GisSiteData.make();
		MboRemote location = saved("LOCATIONS", "LOCATION", "GL400");
		link("GPARCEL", location);
		MboRemote pole = link("GPOLE", saved("ASSET", "ASSETNUM", "GA400", "LOCATION", "GL400"));
		MboRemote linked = GisSiteData.reread(location);
		// The GPARCEL row points at this location, so delete is refused.
		GisSiteData.refused("plussgis#cantDeleteLocationLinked", () -> linked.delete());
		assertEquals("", linked.duplicate().getString("PLUSSFEATURECLASS"));
		// The location's own parcel is not counted; the one result is the pole of asset GA400 at
		// GL400.
		Set<MboRemote> related = ((SpatialRelatedMbo) linked).findRelatedFeatures();
		assertEquals(1, related.size());
		assertEquals(pole.getUniqueIDValue(), related.iterator().next().getUniqueIDValue());
	}
}
