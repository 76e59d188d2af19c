// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.system.CrontaskParamInfo;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * A cron task. CronTaskManager creates it from the class its CRONTASKDEF names, gives it its
 * instance (name, run-as user) and the instance's CRONTASKPARAM values, then runs init(),
 * isOKToRun() and, when that agrees, cronAction().
 */
public abstract class SimpleCronTask {

	private String cronTaskName;
	private String instanceName;
	private String runasUserId;
	private final Map<String, String> paramValues = new HashMap<String, String>();
	private MXLogger logger;

	/** Set by the host before init(). */
	public void setCrontaskInstance(String cronTaskName, String instanceName, String runasUserId) {
		this.cronTaskName = cronTaskName;
		this.instanceName = instanceName;
		this.runasUserId = runasUserId;
	}

	/** The instance's parameter values (parameter name -> value), set by the host before init(). */
	public void setParamValues(Map<String, String> values) {
		paramValues.clear();
		for (Map.Entry<String, String> e : values.entrySet()) {
			paramValues.put(e.getKey().toUpperCase(), e.getValue());
		}
	}

	public String getName() {
		return cronTaskName;
	}

	public void init() throws MXException {
	}

	public boolean isOKToRun(MXServerRemote server) {
		return true;
	}

	public abstract void cronAction();

	/** The parameters the task declares. */
	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException {
		return null;
	}

	/** The value the instance gives the parameter, or null when it gives none. */
	public String getParamAsString(String name) throws MXException, RemoteException {
		return paramValues.get(name.toUpperCase());
	}

	/** The user the instance runs as (CRONTASKINSTANCE.RUNASUSERID), with the user's default site (MAXUSER.DEFSITE) as insert site. */
	public UserInfo getRunasUserInfo() throws MXException {
		String site = null;
		try (java.sql.PreparedStatement ps = MXServer.getMXServer().getDBConnection(null)
				.prepareStatement("select DEFSITE from MAXUSER where USERID = ?")) {
			ps.setString(1, runasUserId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				site = rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
		return new UserInfo(runasUserId, site);
	}

	/** The logger of this cron task: standin.crontask.<name>. */
	public MXLogger getCronTaskLogger() {
		if (logger == null) {
			logger = MXLoggerFactory.getLogger("standin.crontask." + cronTaskName);
		}
		return logger;
	}
}
