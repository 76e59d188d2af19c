/*
 * Tests the GIS data upgrade tool in two ways. The first test runs it as a separate JVM against a
 * file database, checking its exit code, its merged console output in out.txt and its newest log
 * file. Between two runs, that test seeds metadata and data rows over plain JDBC. The second test
 * calls process() in this JVM on MXServer's shared connection and reads the captured print stream.
 * rows() flattens query results into one string so a whole table can be compared in one assertion.
 */
package psdi.spatial.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import psdi.server.MXServer;

/** The UpgradeGisData command-line tool on the stand-in host's database, reached through MXSession. */
public class UpgradeGisDataTest {

	/**
	 * Relative to the working directory; holds the database files and out.txt.
	 */
	private static final File HOME = new File("target/u3");
	/**
	 * A file-based H2 URL, so the child JVM and this JVM's JDBC connections open the same data.
	 */
	private static final String DB = "jdbc:h2:" + new File(HOME, "db").getAbsolutePath();

	/** A child JVM: this JVM's java binary and class path (each entry made absolute), then the arguments. */
	public static ProcessBuilder java(String... args) {
		java.util.StringJoiner cp = new java.util.StringJoiner(File.pathSeparator);
		// Prefers Surefire's test class path and falls back to java.class.path when that property
		// is not set.
		for (String e : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			// Made absolute so the command does not depend on the child's working directory.
			cp.add(new File(e).getAbsolutePath());
		}
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp.toString());
		pb.command().addAll(java.util.Arrays.asList(args));
		return pb;
	}

	/** Runs the tool as a program of its own on the file database; its exit code. */
	private static int tool(String... args) throws Exception {
		// The database URL reaches the tool as the mxe.db.url system property, and the tool's own
		// arguments follow its main class.
		ProcessBuilder pb = java("-Dmxe.db.url=" + DB, UpgradeGisData.class.getName());
		pb.command().addAll(java.util.Arrays.asList(args));
		// Output and errors go to one file, which each run overwrites.
		pb.redirectErrorStream(true).redirectOutput(new File(HOME, "out.txt"));
		// Blocks until the child exits, with no timeout.
		return pb.start().waitFor();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The newest log file the tool wrote. */
	private static String log() throws Exception {
		// The log directory must already exist, or listFiles gives null.
		File[] logs = new File(new UpgradeGisData().getRootDirectory(), "log").listFiles();
		File newest = null;
		for (File f : logs) {
			// Because the test is >=, a file with the same timestamp as the current newest
			// replaces it.
			if (f.getName().startsWith("upgradegisdata") && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return read(newest);
	}

	/**
	 * For example, row (3, NULL, NULL) becomes "3|null|null", because getString gives null and
	 * append writes "null".
	 */
	private static String rows(Statement st, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// Puts a space before every row but the first.
				sb.append(sb.length() > 0 ? " " : "");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void copiesTheParentsValuesIntoTheLinkedGisRows() throws Exception {
		HOME.mkdirs();
		// Deletes only plain files directly in HOME, so the first run starts on a new database.
		for (File f : HOME.listFiles()) {
			f.delete();
		}
		// the first run starts the host on a new database, where the object is not registered
		assertEquals(0, tool("-ou3pole"));
		assertTrue(log().contains("GIS object U3POLE not registered in GIS ADMIN."));

		// Opens the same database in Oracle mode, with VALUE, MAXVALUE and KEY allowed as plain
		// identifiers.
		String url = DB + ";MODE=Oracle;NON_KEYWORDS=VALUE,MAXVALUE,KEY";
		try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
			// Registers U3POLE in MAXOBJECT, in PLUSSFEATUREOBJECT and through a SPATIAL_
			// relationship from ASSET. The relationship's where clause maps ASSETNUM and SITEID
			// onto POLENUM and POLESITE. Both assets start with PLUSSISGIS 0.
			for (String s : new String[] { "insert into SITE (SITEID, ORGID, SITEUID) values ('U3SITE', 'U3ORG', 1)",
					"create table U3POLE (OBJECTID bigint, POLENUM varchar(12), POLESITE varchar(8), MXASSETUID bigint)",
					"insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('U3POLE', 'OBJECTID', 1)",
					"insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values"
							+ " ('SPATIAL_U3POLE', 'ASSET', 'U3POLE', 'polenum = :assetnum and polesite = :siteid')",
					"insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME) values (1, 'U3POLE')",
					"insert into ASSET (ASSETUID, ASSETNUM, SITEID, PLUSSISGIS) values (501, 'U3-1', 'U3SITE', 0), (502, 'U3-2', 'U3SITE', 0)",
					// two linked rows, a link to no asset, a row with no link
					"insert into U3POLE values (1, null, null, 501), (2, null, null, 502), (3, null, null, 999), (4, null, null, null)" }) {
				st.execute(s);
			}
		}

		assertEquals(read(new File(HOME, "out.txt")), 0, tool("-oU3POLE", "-umaxadmin", "-v"));
		try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
			// Rows 1 and 2 receive their asset's number and site. Row 3 links to an asset that
			// does not exist and row 4 has no link, so both stay null.
			assertEquals("1|U3-1|U3SITE 2|U3-2|U3SITE 3|null|null 4|null|null",
					rows(st, "select OBJECTID, POLENUM, POLESITE from U3POLE order by OBJECTID"));
			// Each linked asset is marked as GIS, with U3POLE as its feature class.
			assertEquals("U3-1|U3POLE|1 U3-2|U3POLE|1", rows(st, "select ASSETNUM, PLUSSFEATURECLASS, PLUSSISGIS from ASSET"
					+ " where SITEID = 'U3SITE' order by ASSETNUM"));
		}
		String log = log();
		// Three rows have a non-null MXASSETUID (1, 2 and 3); row 4 is not counted.
		assertTrue(log, log.contains("Found 3 record(s) to process"));
		assertTrue(log, log.contains("Broken link for  GIS Object U3POLE MXASSETUID=999 No corresponding ASSET found."));
		assertTrue(log, log.contains("GIS Object U3POLE for MXASSETUID=502 updated."));

		// An unknown option gives exit code 1 and the usage text.
		assertEquals(1, tool("-x"));
		assertTrue(read(new File(HOME, "out.txt")).contains("upgradegisdata Usage:"));
	}

	@Test
	public void anObjectWithoutTheLinkColumnIsLeftAlone() throws Exception {
		try (Statement st = MXServer.getMXServer().getDBConnection(null).createStatement()) {
			// This table has no MXASSETUID column.
			st.execute("create table U3BARE (OBJECTID bigint, POLENUM varchar(12))");
			st.execute("insert into MAXOBJECT (OBJECTNAME, UNIQUECOLUMNNAME, USERDEFINED) values ('U3BARE', 'OBJECTID', 1)");
			st.execute("insert into MAXRELATIONSHIP (NAME, PARENT, CHILD, WHERECLAUSE) values ('SPATIAL_U3BARE', 'ASSET', 'U3BARE', 'polenum = :assetnum')");
			st.execute("insert into PLUSSFEATUREOBJECT (PLUSSFEATUREOBJECTID, OBJECTNAME) values (9302, 'U3BARE')");
		}
		MXServer.getMXServer().getDBConnection(null).commit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UpgradeGisData tool = new UpgradeGisData();
		// Autoflush on, so every message the tool prints lands in out.
		tool.setPrintStream(new PrintStream(out, true));
		tool.process("maxadmin", "maxadmin", "localhost", "U3BARE");
		// The missing column is only reported; process returns without an exception.
		assertTrue(out.toString(), out.toString().contains("GIS object U3BARE does not have MXASSETUID  column."));
	}
}
