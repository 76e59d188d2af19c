// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;

/**
 * Binds a where clause: :1, :2 ... from setObject, :yes and :no, :user, :attr from the row and
 * :&owner&.attr from its owner, each value quoted as an SQL literal.
 */
public class SqlFormat {

	private final MboRemote mbo;
	private final String sql;
	private final Map<Integer, String> positional = new HashMap<Integer, String>();

	public SqlFormat(MboRemote mbo, String sql) {
		this.mbo = mbo;
		this.sql = sql;
	}

	/**
	 * This stub ignores objectName and attribute and binds each positional value as quoted text
	 * (null as null), unlike the server's SqlFormat, which formats the value by that attribute's
	 * data type.
	 */
	public void setObject(int position, String objectName, String attribute, String value) {
		positional.put(Integer.valueOf(position), value);
	}

	public String format() throws MXException, RemoteException {
		StringBuilder out = new StringBuilder();
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int end = sql.indexOf('\'', i + 1);
				while (end >= 0 && end + 1 < n && sql.charAt(end + 1) == '\'') {
					end = sql.indexOf('\'', end + 2);
				}
				end = end < 0 ? n - 1 : end;
				out.append(sql, i, end + 1);
				i = end + 1;
				continue;
			}
			if (c == ':' && i + 1 < n && isNameChar(sql.charAt(i + 1)) && (i == 0 || sql.charAt(i - 1) != ':')) {
				int j = i + 1;
				while (j < n && isNameChar(sql.charAt(j))) {
					j++;
				}
				out.append(bind(sql.substring(i + 1, j)));
				i = j;
				continue;
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '&';
	}

	private String bind(String name) throws MXException, RemoteException {
		if (Character.isDigit(name.charAt(0))) {
			return quote(positional.get(Integer.valueOf(Integer.parseInt(name))));
		}
		if (name.equalsIgnoreCase("yes")) {
			return "1";
		}
		if (name.equalsIgnoreCase("no")) {
			return "0";
		}
		if (name.equalsIgnoreCase("user") || name.equalsIgnoreCase("&USERNAME&")) {
			return quote(mbo == null ? null : mbo.getUserInfo().getUserName());
		}
		if (name.toUpperCase().startsWith("&OWNER&.")) {
			// :&owner&.attr binds from the row that owns this row's set
			return new SqlFormat(mbo == null ? null : mbo.getOwner(), ":" + name.substring(8)).format();
		}
		if (mbo == null || mbo.isNull(name)) {
			return "null";
		}
		if (mbo instanceof Mbo) {
			Object value = ((Mbo) mbo).getMboValue(name).getObject();
			if (value instanceof Boolean) {
				return ((Boolean) value).booleanValue() ? "1" : "0";
			}
			if (value instanceof Number) {
				return MboValue.asString(value);
			}
		}
		return quote(mbo.getString(name));
	}

	private static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
}
