// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MaxMessageCache;
import psdi.mbo.DataDictionary;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The stand-in server. It boots once on an H2 database (system property mxe.db.url, default a file
 * database under target/) posing as the platform in mxe.db.platform (oracle, sqlserver or db2),
 * creates the host's tables from host-schema.sql (posing as DB2, also the DB2 catalog and spatial
 * routines of host-schema-db2.sql) and loads the plug-in's registration from
 * pluss-registration.sql, all from the classpath.
 */
public class MXServer implements MXServerRemote, MboServerInterface {

	public static final String DEFAULT_URL = "jdbc:h2:./target/standin/db;AUTO_SERVER=TRUE";

	private static MXServer server;

	private final String platform;
	private final Connection connection;
	private final Map<String, AppService> services = new HashMap<String, AppService>();
	private final MaxMessageCache messageCache = new MaxMessageCache();
	private final DataDictionary dataDictionary = new DataDictionary();
	private final UserInfo systemUserInfo = new UserInfo("MAXADMIN", null);

	private MXServer() throws SQLException, IOException {
		platform = System.getProperty("mxe.db.platform", "oracle").toLowerCase();
		String mode = "db2".equals(platform) ? "DB2" : "sqlserver".equals(platform) ? "MSSQLServer" : "Oracle";
		String url = System.getProperty("mxe.db.url", DEFAULT_URL);
		Connection raw = DriverManager.getConnection(url + ";MODE=" + mode + ";DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,MAXVALUE,KEY", "sa", "");
		raw.setAutoCommit(false);
		connection = posing(raw, platform);
		if (!tableExists("MAXOBJECT")) {
			runScript("/host-schema.sql");
			if ("db2".equals(platform)) {
				runScript("/host-schema-db2.sql");
			}
			runScript("/pluss-registration.sql");
			connection.commit();
		}
	}

	/** Boots the stand-in once and returns it. */
	public static synchronized MXServer getMXServer() {
		if (server == null) {
			try {
				server = new MXServer();
			} catch (Exception e) {
				throw new IllegalStateException("The stand-in host could not boot: " + e, e);
			}
		}
		return server;
	}

	/**
	 * The connection, with its metadata naming the platform (oracle, sqlserver or db2) the stand-in
	 * poses as. On db2, statements written with DB2's "nextval for SEQ" reach H2 as "next value for SEQ".
	 */
	public static Connection posing(final Connection raw, final String platform) {
		final String product = "db2".equals(platform) ? "DB2/LINUXX8664"
				: "sqlserver".equals(platform) ? "Microsoft SQL Server" : "Oracle";
		final String version = "db2".equals(platform) ? "SQL11050" : "sqlserver".equals(platform) ? "10.50.1600" : "11.2.0.4.0";
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("close")) {
							return null;
						}
						if ("db2".equals(platform) && args != null && args.length > 0 && args[0] instanceof String) {
							args[0] = NEXTVAL_FOR.matcher((String) args[0]).replaceAll("next value for ");
						}
						Object result = call(raw, method, args);
						if ("db2".equals(platform) && result instanceof Statement && !(result instanceof PreparedStatement)) {
							final Statement st = (Statement) result;
							return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) throws Throwable {
											if (a != null && a.length > 0 && a[0] instanceof String) {
												a[0] = NEXTVAL_FOR.matcher((String) a[0]).replaceAll("next value for ");
											}
											return call(st, m, a);
										}
									});
						}
						if (method.getName().equals("getMetaData")) {
							final DatabaseMetaData meta = (DatabaseMetaData) result;
							return Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
									new Class<?>[] { DatabaseMetaData.class }, new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) throws Throwable {
											if (m.getName().equals("getDatabaseProductName")) {
												return product;
											}
											if (m.getName().equals("getDatabaseProductVersion")) {
												return version;
											}
											if (m.getName().equals("getConnection")) {
												return proxy;
											}
											return call(meta, m, a);
										}
									});
						}
						return result;
					}
				});
	}

	private static final java.util.regex.Pattern NEXTVAL_FOR = java.util.regex.Pattern.compile("(?i)\\bnextval\\s+for\\s+");

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private boolean tableExists(String table) throws SQLException {
		try (ResultSet rs = connection.getMetaData().getTables(null, null, table, null)) {
			return rs.next();
		}
	}

	/** Runs a classpath SQL script: statements end with a semicolon at a line's end; -- lines are comments. */
	public void runScript(String resource) throws SQLException, IOException {
		runScript(connection, resource);
	}

	/** Runs a classpath SQL script on the connection, as the stand-in does on its own database when it is new. */
	public static void runScript(Connection connection, String resource) throws SQLException, IOException {
		InputStream in = MXServer.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		StringBuilder sql = new StringBuilder();
		try (Statement st = connection.createStatement()) {
			for (String line : text.split("\n")) {
				if (line.trim().startsWith("--")) {
					continue;
				}
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					String s = sql.toString().trim();
					st.execute(s.substring(0, s.length() - 1));
					sql.setLength(0);
				}
			}
		}
	}

	public Connection getDBConnection(ConnectionKey key) {
		return connection;
	}

	/** Hands back a connection of getDBConnection; the stand-in's one connection stays open. */
	public void freeDBConnection(ConnectionKey key) {
	}

	/** 1 for Oracle, 2 for SQL Server, 3 for DB2. */
	public int getDBPlatform() {
		return "db2".equals(platform) ? 3 : "sqlserver".equals(platform) ? 2 : 1;
	}

	public UserInfo getSystemUserInfo() {
		return systemUserInfo;
	}

	public String getBaseLang() {
		return "EN";
	}

	/** A set of the object, created from the class MAXOBJECT names, for the user. */
	public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException {
		return MboSet.create(this, objectName.toUpperCase(), userInfo);
	}

	/** A system property: the JVM's first, then the MAXPROPVALUE table. */
	public String getProperty(String name) {
		String value = System.getProperty(name);
		if (value != null) {
			return value;
		}
		try (PreparedStatement ps = connection.prepareStatement("select PROPVALUE from MAXPROPVALUE where PROPNAME = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			return null;
		}
	}

	/** The app service registered under the name (MAXSERVICE), created once with this server. */
	public synchronized Object lookup(String name) throws MXException {
		AppService service = services.get(name.toUpperCase());
		if (service != null) {
			return service;
		}
		String className = null;
		try (PreparedStatement ps = connection.prepareStatement("select CLASSNAME from MAXSERVICE where SERVICENAME = ?")) {
			ps.setString(1, name.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					className = rs.getString(1);
				}
			}
			if (className == null) {
				throw new MXApplicationException("system", "noservice", new String[] { name });
			}
			service = (AppService) Class.forName(className).getConstructor(MXServer.class).newInstance(this);
			service.init();
		} catch (MXException e) {
			throw e;
		} catch (Exception e) {
			throw new MXSystemException("system", "noservice", new String[] { name }, e);
		}
		services.put(name.toUpperCase(), service);
		return service;
	}

	public Object lookupLocal(String name) throws MXException {
		return lookup(name);
	}

	public MaxMessageCache getMaxMessageCache() {
		return messageCache;
	}

	public DataDictionary getMaximoDD() {
		return dataDictionary;
	}

	/** The registered text of the message, with {n} replaced by the parameters. */
	public String getMessage(String group, String key, String langCode) {
		return messageText(group, key, null);
	}

	public String getMessage(String group, String key, Object[] params, String langCode) {
		return messageText(group, key, params);
	}

	/** The text registered in MAXMESSAGES for group/key with its parameters, or "group#key". */
	public static String messageText(String group, String key, Object[] params) {
		String text = null;
		if (server != null) {
			try (PreparedStatement ps = server.connection
					.prepareStatement("select VALUE from MAXMESSAGES where lower(MSGGROUP) = lower(?) and lower(MSGKEY) = lower(?)")) {
				ps.setString(1, group);
				ps.setString(2, key);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						text = rs.getString(1);
					}
				}
			} catch (SQLException e) {
				text = null;
			}
		}
		if (text == null) {
			return group + "#" + key;
		}
		if (params == null || params.length == 0) {
			return text;
		}
		return new MessageFormat(text.replace("'", "''")).format(params);
	}
}
