/*
 * Tests run each script in psdi.spatial.en against H2 set to the Oracle, DB2 or SQL Server
 * compatibility mode named by a platform string. Most tests stay in this JVM: db builds and
 * commits the schema and seed rows, run executes the scripts in the order given, and rows flattens
 * a query into one string to compare. Later assertions depend on rows left by earlier scripts on
 * the same connection, so the order of runs matters. The cron-instance test instead writes an H2
 * file database, closes it, and starts the runner as a child process that opens the same file.
 */
package psdi.spatial.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import psdi.script.industrysolution.AutoUpgradeTemplateIS;
import psdi.server.MXServer;

/**
 * The upgrade scripts, each run as the upgrade runner runs it (built on a connection, init,
 * process) on an H2 database of its own posing as the platform its SQL is written for.
 */
public class UpgradeScriptsTest {

	/**
	 * Kept with its quotes so it can be appended straight into SQL as a literal.
	 */
	private static final String CRON = "'PlusSCreateFeatureLinkCronTask'";

	private static String url(String db, String platform) {
		// Any platform other than "db2" or "sqlserver" falls back to Oracle mode.
		String mode = platform.equals("db2") ? "DB2" : platform.equals("sqlserver") ? "MSSQLServer" : "Oracle";
		// NON_KEYWORDS lets H2 accept VALUE, MAXVALUE and KEY as plain column names, such as
		// CRONTASKPARAM.VALUE. DEFAULT_NULL_ORDERING=HIGH sorts nulls as the largest values.
		return db + ";MODE=" + mode + ";DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,MAXVALUE,KEY";
	}

	/** A new database with the host's tables and the plug-in's registration, then the statements given. */
	private static Connection db(String db, String platform, String... statements) throws Exception {
		Connection raw = DriverManager.getConnection(url(db, platform), "sa", "");
		// Auto-commit is off, so the setup is one transaction that ends at the commit below.
		raw.setAutoCommit(false);
		Connection con = MXServer.posing(raw, platform);
		// The host tables are loaded first, then the registration script, then the test's own
		// statements.
		MXServer.runScript(con, "/host-schema.sql");
		MXServer.runScript(con, "/pluss-registration.sql");
		sql(con, statements);
		// Without this commit, a file database made by before would lose the seed rows when it is
		// closed.
		con.commit();
		return con;
	}

	private static void sql(Connection con, String... statements) throws SQLException {
		try (Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static void run(Connection con, String... scripts) throws Exception {
		for (String script : scripts) {
			// A bare script name gets the package prefix. A name with a dot, such as
			// psdi.plus.en.MenuFixer, is used as given.
			AutoUpgradeTemplateIS.runScript(script.contains(".") ? script : "psdi.spatial.en." + script, con, null);
		}
	}

	/** The rows of a query, each as its values joined by '|', rows joined by ' '. */
	private static String rows(Connection con, String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// Example: rows (1,'a') and (2,null) give "1|a 2|null". StringBuilder writes a
				// null value as "null", and an empty result gives "".
				sb.append(sb.length() > 0 ? " " : "");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
			}
		}
		return sb.toString();
	}

	private static String menu(Connection con, String menuType, String moduleApp, String key) throws SQLException {
		// Results come in MAXMENUID order. An expected single "pos|sub" therefore also proves
		// there is exactly one matching row.
		return rows(con, "select POSITION, SUBPOSITION from MAXMENU where MENUTYPE = '" + menuType + "' and MODULEAPP = '" + moduleApp
				+ "' and KEYVALUE = '" + key + "' order by MAXMENUID");
	}

	@Test
	public void menuScriptsTakeTheNextFreePlacesAndMenuFixerMovesAClash() throws Exception {
		// The seeded rows take 10151 in the SETUP module and 95 and 181 in the ASSET menu. The new
		// entries are asserted one above these, at 10152, 96 and 182.
		Connection con = db("jdbc:h2:mem:u1menus", "oracle",
				"insert into MAXMENU (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION, ELEMENTTYPE, KEYVALUE, MAXMENUID) values"
						+ " ('MODULE', 'SETUP', 10151, 0, 'APP', 'ASSET', 1), ('APPMENU', 'ASSET', 95, 0, 'OPTION', 'X1', 2),"
						+ " ('APPMENU', 'ASSET', 181, 0, 'OPTION', 'X2', 3)",
				"update MAXOBJECT set USERDEFINED = 1 where OBJECTNAME = 'PLUSSMAPMANAGER'");
		run(con, "V7110_04", "V7110_05", "V7110_09", "V7120_03", "V7120_11", "V7120_16", "V7120_19");
		assertEquals("10152|0", menu(con, "MODULE", "SETUP", "PLUSSGISAD"));
		assertEquals("10153|0", menu(con, "MODULE", "SETUP", "PLUSSMNGR"));
		assertEquals("10160|0", menu(con, "MODULE", "SETUP", "PLUSSSRVAD"));
		assertEquals("96|0", menu(con, "APPMENU", "ASSET", "PLUSSEDITM"));
		assertEquals("631|0", menu(con, "APPMENU", "WOTRACK", "PLUSSEDITM"));
		assertEquals("182|0", menu(con, "APPMENU", "ASSET", "PLUSSPSS"));
		assertEquals("182|4", menu(con, "APPMENU", "ASSET", "PLUSSPSS4"));
		assertEquals("181|3", menu(con, "APPMENU", "LOCATION", "PLUSSPSS3"));
		assertEquals("181|0", menu(con, "APPMENU", "SR", "PLUSSACREA"));
		// V7110_09 and V7120_03 both put an option at 43 of the MULTISITE menu
		assertEquals("43|0", menu(con, "APPMENU", "MULTISITE", "PLUSSSYS"));
		assertEquals("43|0", menu(con, "APPMENU", "MULTISITE", "PLUSSADRMT"));
		// the restricted updates; no autokeys on this platform
		assertEquals("0", rows(con, "select USERDEFINED from MAXOBJECT where OBJECTNAME = 'PLUSSMAPMANAGER'"));
		assertEquals("0", rows(con, "select count(*) from AUTOKEY where AUTOKEYNAME like 'PLUSS%'"));
		// a second run adds no second row
		run(con, "V7110_04");
		// A duplicate row would make this "96|0 96|0", so the single value shows the rerun added
		// nothing.
		assertEquals("96|0", menu(con, "APPMENU", "ASSET", "PLUSSEDITM"));

		run(con, "psdi.plus.en.MenuFixer");
		// Of the two options sharing 43, PLUSSSYS keeps its place and PLUSSADRMT moves to the free
		// place 44.
		assertEquals("43|0", menu(con, "APPMENU", "MULTISITE", "PLUSSSYS"));
		assertEquals("44|0", menu(con, "APPMENU", "MULTISITE", "PLUSSADRMT"));
	}

	@Test
	public void sqlServerScriptsSeedAutokeysPerOrganization() throws Exception {
		// Two organizations, so every key name the scripts add gets one row per ORGID. 90040 is
		// the highest AUTOKEYID before the run.
		Connection con = db("jdbc:h2:mem:u1autokeys", "sqlserver",
				"insert into ORGANIZATION (ORGANIZATIONID, ORGID) values (1, 'EAGLENA'), (2, 'EAGLEUK')",
				"insert into AUTOKEY (AUTOKEYNAME, SEED, AUTOKEYID) values ('U1KEY', 1000, 90040)");
		run(con, "V7120_03", "V7120_11");
		// ids go on from the highest, 90040; the reservation ends one above the last id each script used
		assertEquals("90041|PLUSSADDRESSCODEID|EAGLENA|1000 90042|PLUSSADDRESSCODEID|EAGLEUK|1000"
				+ " 90043|PLUSSMAPMANAGERID|EAGLENA|1000 90044|PLUSSMAPMANAGERID|EAGLEUK|1000"
				+ " 90045|PLUSSMAPSERVICEUID|EAGLENA|1000 90046|PLUSSMAPSERVICEUID|EAGLEUK|1000",
				rows(con, "select AUTOKEYID, AUTOKEYNAME, ORGID, SEED from AUTOKEY where AUTOKEYID > 90040 order by AUTOKEYID"));
		// The last id used is 90046, so the reservation ends at 90047.
		assertEquals("90047", rows(con, "select MAXRESERVED from MAXSEQUENCE where SEQUENCENAME = 'AUTOKEYSEQ'"));
	}

	@Test
	public void gisObjectsParameterIsResetOnEachPlatform() throws Exception {
		String param = "select PARAMETER, VALUE, CRONTASKPARAMID from CRONTASKPARAM where CRONTASKNAME = " + CRON;
		// An old parameter, id 7, under the same cron task. The query below returning one row
		// shows the script leaves only GISOBJECTS.
		String old = "insert into CRONTASKPARAM (CRONTASKNAME, INSTANCENAME, PARAMETER, VALUE, CRONTASKPARAMID) values (" + CRON
				+ ", 'PlusSCreateFeatureInstance', 'OLDPARAM', 'x', 7)";
		Connection oracle = db("jdbc:h2:mem:u1paramora", "oracle", old);
		run(oracle, "V7120_12");
		assertEquals("GISOBJECTS|null|2", rows(oracle, param)); // '' is null on Oracle
		Connection db2 = db("jdbc:h2:mem:u1paramdb2", "db2", old);
		run(db2, "V7120_12");
		// DB2 keeps the empty string, so nothing appears between the two bars.
		assertEquals("GISOBJECTS||2", rows(db2, param));
		Connection sqlServer = db("jdbc:h2:mem:u1paramss", "sqlserver", old,
				"update MAXSEQUENCE set MAXRESERVED = 20 where TBNAME = 'CRONTASKPARAM'");
		run(sqlServer, "V7120_12");
		// On SQL Server the id comes from the seeded reservation: 20 plus one gives 21, and
		// MAXSEQUENCE is left at 21. The other two platforms give 2.
		assertEquals("GISOBJECTS||21", rows(sqlServer, param));
		assertEquals("21", rows(sqlServer, "select MAXRESERVED from MAXSEQUENCE where TBNAME = 'CRONTASKPARAM'"));
	}

	@Test
	public void twoNotNullColumnsOnDb2() throws Exception {
		// U1POLE already holds a row, and MAXATTRIBUTE describes the two columns to add.
		Connection con = db("jdbc:h2:mem:u1notnull", "db2", "create table U1POLE (ID integer)", "insert into U1POLE values (1)",
				"insert into MAXATTRIBUTE (OBJECTNAME, ATTRIBUTENAME, MAXTYPE, MAXATTRIBUTEID) values"
						+ " ('U1POLE', 'HEIGHT', 'INTEGER', 9001), ('U1POLE', 'WIDTH', 'INTEGER', 9002)");
		// Each entry gives the object, the attribute and "0", and the method is called directly
		// rather than through run.
		new V7110_03(con, null).nativeAddNotNullColumns(new String[][] { { "U1POLE", "HEIGHT", "0" }, { "U1POLE", "WIDTH", "0" } });
		// The columns are ID, HEIGHT and WIDTH, so the existing row ends up with 0 in both new
		// columns.
		assertEquals("1|0|0", rows(con, "select * from U1POLE"));
	}

	@Test
	public void uniqueIndexesAndRepairs() throws Exception {
		// The seed holds two identical SIGOPTION rows, two identical PLUSSCOPY menu rows, and an
		// APPLICATIONAUTH row for the option GONE, which has no SIGOPTION.
		Connection con = db("jdbc:h2:mem:u1repairs", "oracle",
				"insert into SIGOPTION (APP, OPTIONNAME, SIGOPTIONID) values ('PLUSSGISAD', 'READ', 1), ('PLUSSGISAD', 'READ', 2)",
				"insert into MAXMENU (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION, ELEMENTTYPE, KEYVALUE, HEADERDESCRIPTION, MAXMENUID) values"
						+ " ('APPMENU', 'PLUSSMNGR', 1, 0, 'OPTION', 'PLUSSCOPY', 'Copy map', 1),"
						+ " ('APPMENU', 'PLUSSMNGR', 2, 0, 'OPTION', 'PLUSSCOPY', 'Copy map', 2)",
				"insert into APPLICATIONAUTH (GROUPNAME, APP, OPTIONNAME) values ('GIS', 'PLUSSSRVAD', 'GONE'), ('GIS', 'PLUSSGISAD', 'READ')",
				"update MAXOBJECT set USERDEFINED = 1 where OBJECTNAME like 'PLUSS%'");
		run(con, "V7110_02", "V7120_33");
		// The pattern ends in one wildcard character, so only the NDX1 and NDX2 indexes of the
		// PLUSS tables match.
		assertEquals("PLUSSFEATURECL_NDX1 PLUSSFEATURECL_NDX2 PLUSSGISFEATURE_NDX1 PLUSSGISFEATURE_NDX2", rows(con,
				"select INDEX_NAME from INFORMATION_SCHEMA.INDEXES where INDEX_NAME like 'PLUSS%NDX_' order by INDEX_NAME"));
		// One READ row is left, and each listed app has exactly one row.
		assertEquals("PLUSSGISAD|READ PLUSSMNGR|PLUSSCOPY", rows(con, "select APP, OPTIONNAME from SIGOPTION where OPTIONNAME in ('READ', 'PLUSSCOPY') order by APP"));
		// Of the duplicate menu rows, MAXMENUID 1 is kept and 2 is gone.
		assertEquals("1", rows(con, "select MAXMENUID from MAXMENU where KEYVALUE = 'PLUSSCOPY'"));
		// The grant for GONE is removed, and the grant for the existing READ option stays.
		assertEquals("PLUSSGISAD|READ", rows(con, "select APP, OPTIONNAME from APPLICATIONAUTH where GROUPNAME = 'GIS'"));
		assertEquals("0", rows(con, "select count(*) from MAXOBJECT where OBJECTNAME like 'PLUSS%' and USERDEFINED <> 0"));
		// a second run finds the indexes there; two feature classes of one name stop the index
		run(con, "V7110_02");
		Connection dup = db("jdbc:h2:mem:u1dup", "oracle", "insert into PLUSSFEATURECL (PLUSSFEATURECLID, PLUSSFEATURECLASS) values (1, 'P'), (2, 'P')");
		try {
			run(dup, "V7110_02");
			// If run does not throw, this raises an AssertionError, which the SQLException catch
			// below does not take, so the test fails.
			assertTrue("a unique index over two equal values", false);
		} catch (SQLException expected) {
			// Only NDX1 is left, which shows the script stops at the index the two equal class
			// names break. The indexes after it are not created.
			assertEquals("PLUSSFEATURECL_NDX1", rows(dup, "select INDEX_NAME from INFORMATION_SCHEMA.INDEXES where INDEX_NAME like 'PLUSS%NDX_'"));
		}
	}

	/**
	 * V7110_03 reads its properties file from a path relative to the working directory, so it runs in
	 * the upgrade runner's own process, started in tools/maximo under a folder holding that file.
	 */
	private static int runner(File home, String platform, String script) throws Exception {
		File cwd = new File(home, "tools/maximo");
		cwd.mkdirs();
		// A file database rather than mem: is used so the child JVM opens the same data.
		ProcessBuilder pb = psdi.spatial.tools.UpgradeGisDataTest.java("-Dmxe.db.url=jdbc:h2:" + new File(home, "db").getAbsolutePath(),
				"-Dmxe.db.platform=" + platform, "psdi.script.industrysolution.AutoUpgradeTemplateIS", script);
		// The runner's output goes to runner.txt, which the assertion message shows when the exit
		// code is not 0.
		pb.directory(cwd).redirectErrorStream(true).redirectOutput(new File(home, "runner.txt"));
		// Blocks until the child exits and returns its exit code.
		return pb.start().waitFor();
	}

	/** A file database before the upgrade: no feature-link instance yet. */
	private static File before(String name, String platform, String... statements) throws Exception {
		File home = new File("target/u1/" + name);
		if (home.exists()) {
			// Paths are deleted deepest first, so each folder is empty by the time it is deleted.
			Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		home.mkdirs();
		// Removing every cron instance and parameter row means all rows checked later come from
		// the runner.
		Connection con = db("jdbc:h2:" + new File(home, "db").getAbsolutePath(), platform, "delete from CRONTASKINSTANCE",
				"delete from CRONTASKPARAM");
		sql(con, statements);
		con.commit();
		// Closes the underlying H2 connection so the file database is released before the child
		// process opens it.
		con.unwrap(Connection.class).close();
		return home;
	}

	private static void properties(File home) throws Exception {
		File file = new File(home, "applications/maximo/properties/maximo.properties");
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			// The password contains a quote, and the assertions expect it to reach
			// CRONTASKPARAM.VALUE unchanged as it's.
			w.write("mxe.spatial.arcsde.version=SDE.DEFAULT\nmxe.spatial.arcsde.password=it's\nmxe.spatial.arcgis.server=gis01\n");
		}
	}

	private static Connection open(File home, String platform) throws SQLException {
		// A raw connection without the posing wrapper, used only to read the results.
		return DriverManager.getConnection(url("jdbc:h2:" + new File(home, "db").getAbsolutePath(), platform), "sa", "");
	}

	@Test
	public void cronInstanceFromThePropertiesFileAndViewColumns() throws Exception {
		File home = before("db2", "db2");
		// Without the properties file the runner must exit with a non-zero code.
		assertNotEquals("no properties file", 0, runner(home, "db2", "psdi.spatial.en.V7110_03"));
		properties(home);
		assertEquals(new String(Files.readAllBytes(new File(home, "runner.txt").toPath())), 0, runner(home, "db2", "psdi.spatial.en.V7110_03"));
		try (Connection con = open(home, "db2")) {
			assertEquals("PlusSCreateFeatureInstance|MAXADMIN|0|1m,*,*,*,*,*,*,*,*,*",
					rows(con, "select INSTANCENAME, RUNASUSERID, ACTIVE, SCHEDULE from CRONTASKINSTANCE where CRONTASKNAME = " + CRON));
			assertEquals("ARCGISDOMAIN| ARCGISPASSWORD| ARCGISSERVER|gis01 ARCGISUSERNAME| ARCSDEDATABASE| ARCSDEINSTANCE|"
					+ " ARCSDEMAPVERSION|SDE.DEFAULT ARCSDEPASSWORD|it's ARCSDESERVER| ARCSDEUSER|",
					rows(con, "select PARAMETER, VALUE from CRONTASKPARAM order by PARAMETER"));
			// All ten parameters have distinct ids.
			assertEquals("10", rows(con, "select count(distinct CRONTASKPARAMID) from CRONTASKPARAM"));
			assertEquals("14", rows(con, "select count(*) from MAXVIEWCOLUMN"));
			assertEquals("WORKORDER|PLUSSISGIS TICKET|PLUSSFEATURECLASS", rows(con, "select SAMEASOBJECT, SAMEASATTRIBUTE from MAXATTRIBUTE"
					+ " where (OBJECTNAME, ATTRIBUTENAME) in (('WOACTIVITY', 'PLUSSISGIS'), ('PROBLEM', 'PLUSSFEATURECLASS')) order by OBJECTNAME desc"));
		}

		// With the reservations seeded at 300 and 500, the new instance gets 301 and the ten
		// parameters get 501 to 510. Each reservation then ends at the last id used, 301 and 510.
		home = before("sqlserver", "sqlserver", "update MAXSEQUENCE set MAXRESERVED = 300 where TBNAME = 'CRONTASKINSTANCE'",
				"update MAXSEQUENCE set MAXRESERVED = 500 where TBNAME = 'CRONTASKPARAM'");
		properties(home);
		assertEquals(0, runner(home, "sqlserver", "psdi.spatial.en.V7110_03"));
		try (Connection con = open(home, "sqlserver")) {
			assertEquals("301", rows(con, "select CRONTASKINSTANCEID from CRONTASKINSTANCE"));
			assertEquals("301", rows(con, "select MAXRESERVED from MAXSEQUENCE where TBNAME = 'CRONTASKINSTANCE'"));
			assertEquals("501|510", rows(con, "select min(CRONTASKPARAMID), max(CRONTASKPARAMID) from CRONTASKPARAM"));
			assertEquals("510", rows(con, "select MAXRESERVED from MAXSEQUENCE where TBNAME = 'CRONTASKPARAM'"));
		}
	}
}
