package psdi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import psdi.spatial.tools.UpgradeGisDataTest;

/** The README's start example, in a JVM and database of its own, saves a map and prints the asset map tab's configuration. */
public class ExampleTest {

	@Test
	public void theExampleSavesAMapAndPrintsTheAssetMapTabsConfiguration() throws Exception {
		File out = new File("target/s1-example.txt");
		ProcessBuilder pb = UpgradeGisDataTest.java("-Dmxe.db.url=jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", Example.class.getName());
		assertEquals(0, pb.redirectErrorStream(true).redirectOutput(out).start().waitFor());
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		for (String shown : new String[] { "Map CITY (City map), active Y, site BEDFORD",
				" Utilities http://localhost:8399/arcgis/rest/services/Utilities/MapServer transparency 0", "layer 0 Hydrants",
				"layer 1 Water mains", "\"parentMboType\":\"ASSET\"", "\"gisMode\":\"maptab\"" }) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
	}
}
