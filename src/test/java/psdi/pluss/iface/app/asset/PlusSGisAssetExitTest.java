/*
 * Runs PlusSGisAssetExit on MXASSET messages as the integration framework would. Outbound, the
 * ASSETSPEC children become one ASSETSPECS element in which each attribute id is an element name
 * holding its value. Inbound, that element is unfolded back into ASSETSPEC children, and each
 * value goes to NUMVALUE or ALNVALUE by the data type in ASSETATTRIBUTE. The four attributes are
 * inserted once for the class, and each test builds a new exit.
 */
package psdi.pluss.iface.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.mic.StructureData;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/** The asset exit, called as the integration framework calls an exit, outbound and inbound. */
public class PlusSGisAssetExitTest {

	private static final String ASSET_OPEN = "<SyncMXASSET><MXASSETSet><ASSET><ASSETNUM>B2-1</ASSETNUM>";
	private static final String ASSET_CLOSE = "</ASSET></MXASSETSet></SyncMXASSET>";

	@BeforeClass
	public static void assetAttributes() throws Exception {
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			// B2HEIGHT and B2WIDTH are NUMERIC, B2COLOR is ALN and B2METAL is TABLE; the inbound
			// expectations depend on these types.
			st.execute("insert into ASSETATTRIBUTE (ASSETATTRIBUTEID, ASSETATTRID, DATATYPE) values"
					+ " (4201, 'B2HEIGHT', 'NUMERIC'), (4202, 'B2COLOR', 'ALN'), (4203, 'B2WIDTH', 'NUMERIC'), (4204, 'B2METAL', 'TABLE')");
		}
		MXServer.getMXServer().getDBConnection(null).commit();
	}

	private static PlusSGisAssetExit exit() {
		PlusSGisAssetExit exit = new PlusSGisAssetExit();
		// Only the interface name and the user are given; the other arguments stay null.
		exit.initExitsIn("MXASSETInterface", null, new UserInfo("MAXADMIN", "BEDFORD"), null, null, null, null);
		return exit;
	}

	private static String text(StructureData data) {
		// Decodes as UTF-8 and drops a leading XML declaration and whitespace, so the output
		// compares as plain element text.
		return new String(data.getDataAsBytes(), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>\\s*", "").trim();
	}

	@Test
	public void outboundFoldsTheSpecsIntoOneElement() throws Exception {
		// B2WIDTH's ALNVALUE is there but empty: its NUMVALUE goes out
		StructureData out = exit().setDataOut(new StructureData((ASSET_OPEN
				+ "<ASSETSPEC><ASSETATTRID>B2HEIGHT</ASSETATTRID><NUMVALUE>12.5</NUMVALUE></ASSETSPEC>"
				+ "<ASSETSPEC><ASSETATTRID>B2COLOR</ASSETATTRID><ALNVALUE>RED</ALNVALUE></ASSETSPEC>"
				+ "<ASSETSPEC><ASSETATTRID>B2WIDTH</ASSETATTRID><ALNVALUE></ALNVALUE><NUMVALUE>3</NUMVALUE></ASSETSPEC>"
				+ ASSET_CLOSE).getBytes(StandardCharsets.UTF_8)));
		String xml = text(out);
		assertEquals(-1, xml.indexOf("<ASSETSPEC>"));
		// Splitting with limit -1 keeps empty trailing parts, so the number of parts minus one
		// counts occurrences: one ASSETSPECS tag gives 2 parts, hence 1.
		assertEquals(xml, 1, xml.split("<ASSETSPECS>", -1).length - 1);
		String specs = xml.substring(xml.indexOf("<ASSETSPECS>"), xml.indexOf("</ASSETSPECS>"));
		assertTrue(xml, specs.contains("<B2HEIGHT>12.5</B2HEIGHT>") && specs.contains("<B2COLOR>RED</B2COLOR>")
				&& specs.contains("<B2WIDTH>3</B2WIDTH>"));
	}

	@Test
	public void inboundUnfoldsThemByDataType() throws Exception {
		// stray text inside ASSETSPECS is skipped
		StructureData in = exit().setDataIn(new StructureData((ASSET_OPEN
				+ "<ASSETSPECS><B2HEIGHT>12.5</B2HEIGHT>stray<B2COLOR>BLUE</B2COLOR></ASSETSPECS>" + ASSET_CLOSE)
				.getBytes(StandardCharsets.UTF_8)));
		// Each unfolded spec keeps the incoming order and gets an empty SECTION and a
		// LINEARASSETSPECID of 0. The value 12.5 lands in NUMVALUE for the NUMERIC attribute, and
		// BLUE lands in ALNVALUE for the ALN one.
		assertEquals(ASSET_OPEN
				+ "<ASSETSPEC><ASSETATTRID>B2HEIGHT</ASSETATTRID><NUMVALUE>12.5</NUMVALUE><SECTION /><LINEARASSETSPECID>0</LINEARASSETSPECID></ASSETSPEC>"
				+ "<ASSETSPEC><ASSETATTRID>B2COLOR</ASSETATTRID><ALNVALUE>BLUE</ALNVALUE><SECTION /><LINEARASSETSPECID>0</LINEARASSETSPECID></ASSETSPEC>"
				+ ASSET_CLOSE, text(in));
	}

	@Test
	public void inboundTableAndUnknownAttributesFillAlnValue() throws Exception {
		StructureData in = exit().setDataIn(new StructureData((ASSET_OPEN
				+ "<ASSETSPECS><B2METAL>STEEL</B2METAL><B2NOTLOADED>7</B2NOTLOADED></ASSETSPECS>" + ASSET_CLOSE).getBytes(StandardCharsets.UTF_8)));
		// B2NOTLOADED has no ASSETATTRIBUTE row. Like the TABLE-type B2METAL, its value goes to
		// ALNVALUE, even though it is the digit 7.
		assertEquals(ASSET_OPEN
				+ "<ASSETSPEC><ASSETATTRID>B2METAL</ASSETATTRID><ALNVALUE>STEEL</ALNVALUE><SECTION /><LINEARASSETSPECID>0</LINEARASSETSPECID></ASSETSPEC>"
				+ "<ASSETSPEC><ASSETATTRID>B2NOTLOADED</ASSETATTRID><ALNVALUE>7</ALNVALUE><SECTION /><LINEARASSETSPECID>0</LINEARASSETSPECID></ASSETSPEC>"
				+ ASSET_CLOSE, text(in));
	}

	@Test
	public void inboundWithoutSpecsPassesUnchanged() throws Exception {
		String xml = ASSET_OPEN + "<DESCRIPTION>Pole</DESCRIPTION>" + ASSET_CLOSE;
		// With no ASSETSPECS element, the text comes back equal to the input.
		assertEquals(xml, text(exit().setDataIn(new StructureData(xml.getBytes(StandardCharsets.UTF_8)))));
	}
}
