// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.script.industrysolution;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import psdi.configure.UpgConstants;
import psdi.configure.Util;

/**
 * An industry-solution upgrade script. The runner builds it on a connection and calls run():
 * init() then process(), then a commit. A script fills its settings in init() (newUniqueIndexArray,
 * newPViewColumns) or works directly with the helpers; the base process() applies those settings.
 */
public abstract class AutoUpgradeTemplateIS {

	/** The database the script upgrades. */
	protected Connection con;

	/** 1 for Oracle, 2 for SQL Server, 3 for DB2, from the connection's product name. */
	protected int dbIn;

	/** Metadata answers for this database. */
	protected Util util;

	/** The script's name, for the audit lines. */
	protected String scriptFileName;

	/** Each entry {{table}, {index number}, {column, ...}}: a unique index TABLE_NDX<number>. */
	protected String[][][] newUniqueIndexArray;

	/**
	 * Each row {view object, attribute, base object, base attribute}: the view object gets the
	 * attribute, defined as the base object's attribute.
	 */
	protected String[][] newPViewColumns;

	/** The runner's options. */
	protected HashMap upgOptions;

	/** Where each step is written; none when null. */
	protected PrintStream auditFile;

	public AutoUpgradeTemplateIS(Connection con) throws Exception {
		this(con, null, null);
	}

	public AutoUpgradeTemplateIS(Connection con, PrintStream auditFile) throws Exception {
		this(con, null, auditFile);
	}

	public AutoUpgradeTemplateIS(Connection con, HashMap upgOptions, PrintStream auditFile) throws Exception {
		this.con = con;
		this.upgOptions = upgOptions == null ? new HashMap() : upgOptions;
		this.auditFile = auditFile;
		this.util = new Util(con);
		this.dbIn = platformOf(con);
		this.scriptFileName = getClass().getSimpleName();
	}

	/** 1, 2 or 3 from the product name the connection's metadata gives. */
	public static int platformOf(Connection con) throws SQLException {
		String product = String.valueOf(con.getMetaData().getDatabaseProductName()).toUpperCase();
		if (product.contains("ORACLE")) {
			return UpgConstants.DB_ORACLE;
		}
		if (product.contains("MICROSOFT")) {
			return UpgConstants.DB_SQLSERVER;
		}
		if (product.contains("DB2")) {
			return UpgConstants.DB_DB2;
		}
		throw new SQLException("Upgrade scripts do not run on database " + product);
	}

	/**
	 * Runs the script the way the upgrade runner does: builds the named class on the connection
	 * (its (Connection, PrintStream) constructor) and runs it.
	 */
	public static AutoUpgradeTemplateIS runScript(String className, Connection con, PrintStream auditFile) throws Exception {
		AutoUpgradeTemplateIS script = (AutoUpgradeTemplateIS) Class.forName(className)
				.getConstructor(Connection.class, PrintStream.class).newInstance(con, auditFile);
		script.run();
		return script;
	}

	/**
	 * The upgrade runner on the command line: runs the named script classes in order on the stand-in's
	 * database (mxe.db.url, posing as mxe.db.platform), writing the audit to standard output.
	 */
	public static void main(String[] args) throws Exception {
		Connection con = psdi.server.MXServer.getMXServer().getDBConnection(null);
		for (String className : args) {
			runScript(className, con, System.out);
		}
	}

	/** init(), then process(), then commit; on a failure the open work is rolled back. */
	public void run() throws Exception {
		try {
			audit("Running " + scriptFileName);
			init();
			process();
			con.commit();
			audit("Finished " + scriptFileName);
		} catch (Exception e) {
			con.rollback();
			audit("Failed " + scriptFileName + ": " + e);
			throw e;
		}
	}

	protected void init() throws Exception {
	}

	/** Applies newUniqueIndexArray, then newPViewColumns. */
	protected void process() throws Exception {
		if (newUniqueIndexArray != null) {
			for (String[][] index : newUniqueIndexArray) {
				createUniqueIndex(index[0][0], index[1][0], index[2]);
			}
		}
		if (newPViewColumns != null) {
			for (String[] column : newPViewColumns) {
				addViewColumn(column[0], column[1], column[2], column[3]);
			}
		}
	}

	/** Runs one statement; "commit" commits. */
	protected void executeSql(String sql) throws SQLException {
		audit(sql);
		if (sql.trim().equalsIgnoreCase("commit")) {
			con.commit();
			return;
		}
		try (Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	/** Runs the statements in order. */
	protected void executeSql(List statements) throws SQLException {
		for (Object sql : statements) {
			executeSql((String) sql);
		}
	}

	// ---------------------------------------------------------------- menus

	/** Adds a menu row (MAXMENU) unless the menu already holds this element. */
	protected void menuAddRow(String menuType, String moduleApp, String elementType, String keyValue, String position,
			String subposition, String tabDisplay) throws SQLException {
		menuAddRow(menuType, moduleApp, elementType, keyValue, Integer.parseInt(position.trim()),
				Integer.parseInt(subposition.trim()), tabDisplay, null, null, null);
	}

	protected void menuAddRow(String menuType, String moduleApp, String elementType, String keyValue, int position,
			int subposition, String tabDisplay) throws SQLException {
		menuAddRow(menuType, moduleApp, elementType, keyValue, position, subposition, tabDisplay, null, null, null);
	}

	/** The full form: also the row's image, access key and header description. */
	protected void menuAddRow(String menuType, String moduleApp, String elementType, String keyValue, int position,
			int subposition, String tabDisplay, String image, String accessKey, String headerDescription) throws SQLException {
		if (!util.rows("select MAXMENUID from MAXMENU where MENUTYPE = ? and MODULEAPP = ? and ELEMENTTYPE = ? and KEYVALUE = ?",
				menuType, moduleApp, elementType, keyValue).isEmpty()) {
			audit("Menu " + menuType + "/" + moduleApp + " already holds " + elementType + " " + keyValue);
			return;
		}
		try (PreparedStatement ps = con.prepareStatement("insert into MAXMENU (MENUTYPE, MODULEAPP, POSITION, SUBPOSITION, "
				+ "ELEMENTTYPE, KEYVALUE, HEADERDESCRIPTION, VISIBLE, IMAGE, ACCESSKEY, TABDISPLAY, MAXMENUID) "
				+ "values (?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?)")) {
			ps.setString(1, menuType);
			ps.setString(2, moduleApp);
			ps.setInt(3, position);
			ps.setInt(4, subposition);
			ps.setString(5, elementType);
			ps.setString(6, keyValue);
			ps.setString(7, headerDescription);
			ps.setString(8, image);
			ps.setString(9, accessKey);
			ps.setString(10, tabDisplay);
			ps.setLong(11, nextId("MAXMENU", "MAXMENUID"));
			ps.executeUpdate();
		}
		audit("Menu " + menuType + "/" + moduleApp + ": " + elementType + " " + keyValue + " at " + position + "." + subposition);
	}

	/** The first position after the given one that no row of the menu uses. */
	protected String menuGetNextPosition(String menuType, String moduleApp, String after) throws SQLException {
		Set<Integer> used = menuNumbers("select POSITION from MAXMENU where MENUTYPE = ? and MODULEAPP = ?", menuType, moduleApp);
		int position = Integer.parseInt(after.trim()) + 1;
		while (used.contains(Integer.valueOf(position))) {
			position++;
		}
		return String.valueOf(position);
	}

	/** The first subposition, from the given one on, that no row under the position uses. */
	protected String menuGetNextSubposition(String menuType, String moduleApp, String position, String from) throws SQLException {
		Set<Integer> used = menuNumbers("select SUBPOSITION from MAXMENU where MENUTYPE = ? and MODULEAPP = ? and POSITION = ?",
				menuType, moduleApp, position.trim());
		int subposition = Integer.parseInt(from.trim());
		while (used.contains(Integer.valueOf(subposition))) {
			subposition++;
		}
		return String.valueOf(subposition);
	}

	private Set<Integer> menuNumbers(String sql, String... params) throws SQLException {
		Set<Integer> numbers = new HashSet<Integer>();
		for (HashMap<String, Object> row : util.rows(sql, params)) {
			Object n = row.values().iterator().next();
			if (n != null) {
				numbers.add(Integer.valueOf(((Number) n).intValue()));
			}
		}
		return numbers;
	}

	/**
	 * Repairs the menus: in each menu (menu type and module or app), a row that stands where an
	 * earlier row (lower MAXMENUID) already stands moves to the next free place: a top row
	 * (subposition 0) to the next free position, a row under a position to the next free
	 * subposition of that position.
	 */
	protected void fixISMenuXML() throws SQLException {
		List<HashMap<String, Object>> rows = util.rows(
				"select MENUTYPE, MODULEAPP, POSITION, SUBPOSITION, MAXMENUID from MAXMENU order by MENUTYPE, MODULEAPP, MAXMENUID");
		Map<String, Set<String>> places = new HashMap<String, Set<String>>();
		Map<String, Set<Integer>> positions = new HashMap<String, Set<Integer>>();
		for (HashMap<String, Object> row : rows) {
			String menu = row.get("MENUTYPE") + "/" + row.get("MODULEAPP");
			if (!places.containsKey(menu)) {
				places.put(menu, new HashSet<String>());
				positions.put(menu, new HashSet<Integer>());
				for (HashMap<String, Object> r : rows) {
					if (menu.equals(r.get("MENUTYPE") + "/" + r.get("MODULEAPP"))) {
						positions.get(menu).add(Integer.valueOf(intOf(r.get("POSITION"))));
					}
				}
			}
			int position = intOf(row.get("POSITION"));
			int subposition = intOf(row.get("SUBPOSITION"));
			if (places.get(menu).add(position + "." + subposition)) {
				continue;
			}
			if (subposition == 0) {
				while (positions.get(menu).contains(Integer.valueOf(position))) {
					position++;
				}
				positions.get(menu).add(Integer.valueOf(position));
			} else {
				while (places.get(menu).contains(position + "." + subposition)) {
					subposition++;
				}
			}
			places.get(menu).add(position + "." + subposition);
			executeSql("update MAXMENU set POSITION = " + position + ", SUBPOSITION = " + subposition + " where MAXMENUID = "
					+ row.get("MAXMENUID"));
		}
	}

	private static int intOf(Object value) {
		return value == null ? 0 : ((Number) value).intValue();
	}

	// ---------------------------------------------------------------- security and metadata

	/**
	 * The statements that put the applications' menus and signature options in order: a second
	 * menu row for the same element of a menu and a second SIGOPTION row for the same option go;
	 * every option the application's menu offers gets its SIGOPTION row when it has none; grants
	 * (APPLICATIONAUTH) of options the application does not define go.
	 */
	protected ArrayList<String> rectifyReportMenuAndSigOptions(String... apps) throws SQLException {
		ArrayList<String> statements = new ArrayList<String>();
		long nextSigId = nextId("SIGOPTION", "SIGOPTIONID");
		for (String app : apps) {
			String a = quote(app);
			statements.add("delete from MAXMENU where MODULEAPP = " + a + " and exists (select 1 from MAXMENU m "
					+ "where m.MENUTYPE = MAXMENU.MENUTYPE and m.MODULEAPP = MAXMENU.MODULEAPP and m.ELEMENTTYPE = MAXMENU.ELEMENTTYPE "
					+ "and m.KEYVALUE = MAXMENU.KEYVALUE and m.MAXMENUID < MAXMENU.MAXMENUID)");
			statements.add("delete from SIGOPTION where APP = " + a + " and exists (select 1 from SIGOPTION s "
					+ "where s.APP = SIGOPTION.APP and s.OPTIONNAME = SIGOPTION.OPTIONNAME and s.SIGOPTIONID < SIGOPTION.SIGOPTIONID)");
			Set<String> options = new HashSet<String>();
			for (HashMap<String, Object> row : util.rows("select OPTIONNAME from SIGOPTION where APP = ?", app)) {
				options.add(String.valueOf(row.get("OPTIONNAME")));
			}
			for (HashMap<String, Object> row : util.rows("select KEYVALUE, HEADERDESCRIPTION from MAXMENU where MENUTYPE = 'APPMENU' "
					+ "and MODULEAPP = ? and ELEMENTTYPE = 'OPTION' order by MAXMENUID", app)) {
				String option = (String) row.get("KEYVALUE");
				if (option == null || !options.add(option)) {
					continue;
				}
				String description = row.get("HEADERDESCRIPTION") == null ? option : (String) row.get("HEADERDESCRIPTION");
				statements.add("insert into SIGOPTION (APP, OPTIONNAME, DESCRIPTION, ESIGENABLED, VISIBLE, LANGCODE, SIGOPTIONID) values ("
						+ a + ", " + quote(option) + ", " + quote(description) + ", 0, 1, 'EN', " + nextSigId++ + ")");
			}
			statements.add("delete from APPLICATIONAUTH where APP = " + a + " and not exists (select 1 from SIGOPTION s "
					+ "where s.APP = APPLICATIONAUTH.APP and s.OPTIONNAME = APPLICATIONAUTH.OPTIONNAME)");
		}
		return statements;
	}

	/**
	 * The statements that restrict the solution's own objects (names starting with the prefix)
	 * from user changes: they stop being user-defined objects.
	 */
	protected ArrayList<String> getRestrictedUpdates(String prefix) {
		ArrayList<String> statements = new ArrayList<String>();
		statements.add("update MAXOBJECT set USERDEFINED = 0 where OBJECTNAME like " + quote(prefix.toUpperCase() + "%")
				+ " and USERDEFINED <> 0");
		return statements;
	}

	/** Gives the attribute its column number (MAXATTRIBUTE.ATTRIBUTENO). */
	protected void colnoUpdateSub(String tableName, String columnName, int colno) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(
				"update MAXATTRIBUTE set ATTRIBUTENO = ? where OBJECTNAME = ? and ATTRIBUTENAME = ?")) {
			ps.setInt(1, colno);
			ps.setString(2, tableName.toUpperCase());
			ps.setString(3, columnName.toUpperCase());
			ps.executeUpdate();
		}
	}

	/** Records that the attribute is defined as the master object's attribute (SAMEASOBJECT, SAMEASATTRIBUTE). */
	protected void sameasUpdateSub(String tableName, String columnName, String masterTable, String masterColumn) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(
				"update MAXATTRIBUTE set SAMEASOBJECT = ?, SAMEASATTRIBUTE = ? where OBJECTNAME = ? and ATTRIBUTENAME = ?")) {
			ps.setString(1, masterTable.toUpperCase());
			ps.setString(2, masterColumn.toUpperCase());
			ps.setString(3, tableName.toUpperCase());
			ps.setString(4, columnName.toUpperCase());
			ps.executeUpdate();
		}
	}

	/** Creates the unique index TABLE_NDX<number> on the columns, unless the table already has it. */
	private void createUniqueIndex(String table, String number, String[] columns) throws SQLException {
		String name = table.toUpperCase() + "_NDX" + number.trim();
		if (!util.nativeTableExists(table)) {
			throw new SQLException("Table " + table + " does not exist, cannot create unique index " + name + ".");
		}
		if (util.nativeIndexes(table).containsKey(name)) {
			audit("Index " + name + " already exists");
			return;
		}
		executeSql("create unique index " + name + " on " + table.toUpperCase() + " (" + String.join(", ", columns) + ")");
	}

	/**
	 * Defines the view object's attribute as a copy of the base object's attribute (its
	 * MAXATTRIBUTE row, with SAMEASOBJECT / SAMEASATTRIBUTE naming the base), records the column in
	 * MAXVIEWCOLUMN and, where the view object is stored as a plain table, adds the column.
	 */
	private void addViewColumn(String view, String attribute, String base, String baseAttribute) throws SQLException {
		String viewName = view.toUpperCase();
		String attr = attribute.toUpperCase();
		if (util.rows("select ATTRIBUTENAME from MAXATTRIBUTE where OBJECTNAME = ? and ATTRIBUTENAME = ?", viewName, attr).isEmpty()) {
			List<HashMap<String, Object>> found = util.rows("select * from MAXATTRIBUTE where OBJECTNAME = ? and ATTRIBUTENAME = ?",
					base.toUpperCase(), baseAttribute.toUpperCase());
			if (found.isEmpty()) {
				throw new SQLException("Attribute " + base + "." + baseAttribute + " is not defined, cannot add it to " + view + ".");
			}
			HashMap<String, Object> row = found.get(0);
			row.put("OBJECTNAME", viewName);
			row.put("ATTRIBUTENAME", attr);
			row.put("MAXATTRIBUTEID", Long.valueOf(nextId("MAXATTRIBUTE", "MAXATTRIBUTEID")));
			row.put("ATTRIBUTENO", Integer.valueOf(util.getMaxColno(viewName, false, null) + 1));
			row.put("SAMEASOBJECT", base.toUpperCase());
			row.put("SAMEASATTRIBUTE", baseAttribute.toUpperCase());
			insertRow("MAXATTRIBUTE", row);
			audit("Attribute " + viewName + "." + attr + " defined as " + base + "." + baseAttribute);
		}
		if (util.rows("select VIEWNAME from MAXVIEWCOLUMN where VIEWNAME = ? and VIEWCOLUMNNAME = ?", viewName, attr).isEmpty()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("VIEWNAME", viewName);
			row.put("VIEWCOLUMNNAME", attr);
			row.put("TABLENAME", base.toUpperCase());
			row.put("TABLECOLUMNNAME", baseAttribute.toUpperCase());
			row.put("MAXVIEWCOLUMNID", Long.valueOf(nextId("MAXVIEWCOLUMN", "MAXVIEWCOLUMNID")));
			insertRow("MAXVIEWCOLUMN", row);
		}
		if (util.nativeTableExists(viewName) && !util.nativeIsView(viewName) && !util.nativeColumnExists(viewName, attr)) {
			TreeMap attributes = util.getAttributeMeta(viewName, false, true, false, false, false, attr).get(Util.MAXATTRIBUTES);
			executeSql("alter table " + viewName + " add " + util.buildColumnLine((Map) attributes.get(attr), true, false, false));
		}
	}

	/** Inserts the values of the row's keys that the table has as columns. */
	private void insertRow(String table, Map<String, Object> row) throws SQLException {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!util.nativeColumnExists(table, e.getKey())) {
				continue;
			}
			if (values.size() > 0) {
				columns.append(", ");
				marks.append(", ");
			}
			columns.append(e.getKey());
			marks.append('?');
			values.add(e.getValue());
		}
		try (PreparedStatement ps = con.prepareStatement("insert into " + table + " (" + columns + ") values (" + marks + ")")) {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ps.executeUpdate();
		}
	}

	/** One more than the highest id of the table. */
	private long nextId(String table, String idColumn) throws SQLException {
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select max(" + idColumn + ") from " + table)) {
			return rs.next() ? rs.getLong(1) + 1 : 1;
		}
	}

	private static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

	protected void audit(String line) {
		if (auditFile != null) {
			auditFile.println(scriptFileName + ": " + line);
		}
	}
}
