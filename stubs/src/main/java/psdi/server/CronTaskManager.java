// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXApplicationException;

/** Runs a cron task instance on request, from CRONTASKDEF, CRONTASKINSTANCE and CRONTASKPARAM. */
public class CronTaskManager {

	/**
	 * Creates the class CRONTASKDEF names for the cron task, gives it the instance's run-as user
	 * and CRONTASKPARAM values, runs init(), then cronAction() when isOKToRun() agrees. True when
	 * cronAction() ran.
	 */
	public static boolean runCronTask(String cronTaskName, String instanceName) throws Exception {
		MXServer server = MXServer.getMXServer();
		Connection con = server.getDBConnection(null);
		String className = single(con, "select CLASSNAME from CRONTASKDEF where CRONTASKNAME = ?", cronTaskName, null);
		if (className == null) {
			throw new MXApplicationException("crontask", "nocrontaskdef", new String[] { cronTaskName });
		}
		String runasUserId = null;
		boolean found = false;
		try (PreparedStatement ps = con.prepareStatement(
				"select RUNASUSERID from CRONTASKINSTANCE where CRONTASKNAME = ? and INSTANCENAME = ?")) {
			ps.setString(1, cronTaskName);
			ps.setString(2, instanceName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					found = true;
					runasUserId = rs.getString(1);
				}
			}
		}
		if (!found) {
			throw new MXApplicationException("crontask", "nocrontaskinstance", new String[] { cronTaskName, instanceName });
		}
		Map<String, String> params = new HashMap<String, String>();
		try (PreparedStatement ps = con.prepareStatement(
				"select PARAMETER, VALUE from CRONTASKPARAM where CRONTASKNAME = ? and INSTANCENAME = ?")) {
			ps.setString(1, cronTaskName);
			ps.setString(2, instanceName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					params.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		SimpleCronTask task = (SimpleCronTask) Class.forName(className).getDeclaredConstructor().newInstance();
		task.setCrontaskInstance(cronTaskName, instanceName,
				runasUserId == null ? server.getSystemUserInfo().getUserName() : runasUserId);
		task.setParamValues(params);
		task.init();
		if (!task.isOKToRun(server)) {
			return false;
		}
		task.cronAction();
		return true;
	}

	private static String single(Connection con, String sql, String param, String otherwise) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : otherwise;
			}
		}
	}
}
