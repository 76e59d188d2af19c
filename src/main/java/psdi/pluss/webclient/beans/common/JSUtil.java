/*
 * Static helpers that convert between arrays, iterables and JSON arrays, build client-side
 * sendEvent script for a list of controls, escape text for JavaScript string literals, and turn
 * four HTML entities back into characters so that a JSON event value can be parsed, as the
 * attach-map bean does before reading its descriptor. The helpers share no state and may be called
 * in any order.
 */
package psdi.pluss.webclient.beans.common;

import com.ibm.json.java.JSONArray;

import java.util.StringTokenizer;

import psdi.webclient.system.controller.ControlInstance;

public class JSUtil {
	
	public static JSONArray toJSONArray(final Iterable<?> iterable) {
		final JSONArray array = new JSONArray();
		for(final Object o: iterable) { array.add(o); }
		return array;
	}
	
	public static JSONArray toJSONArray(final Object[] array) {
		final JSONArray jsonArray = new JSONArray(array.length);
		for(final Object o : array) { jsonArray.add(o); }
		return jsonArray;
	}
	
	/**
	 * Each element is cast to String, so a number or nested object in the array raises
	 * ClassCastException.
	 */
	public static String[] fromJSONArray(final JSONArray jsonArray) {
		final String[] array = new String[jsonArray.size()];
		for(int i = 0; i < jsonArray.size(); i++) { array[i] = (String) jsonArray.get(i); }
		return array;
	}
	
	/**
	 * Returns null for a null or blank list. For event "refresh" and list "a,b" it yields two
	 * lines, one sendEvent per control; StringTokenizer skips empty entries, so "a,,b" still gives
	 * two.
	 */
	public static String generateJS(String event, String ctrlList, String msg) {
		if (ctrlList == null) {
			return null;
		}
		ctrlList = ctrlList.trim();
		if (ctrlList.trim().length() > 0) {
			if (msg == null) {
				msg = "";
			}
			StringBuffer ctrlJS = new StringBuffer();
			if (ctrlList.indexOf(',') < 0) {
				ctrlJS.append("\n\tparent.sendEvent('" + event + "','" + ctrlList + "', '" + msg + "');");
			}
			else {
				// controlName was actually list of controls
				StringTokenizer controlTokens = new StringTokenizer(ctrlList, ",", false);
				while (controlTokens.hasMoreTokens()) {
					String ctrlName = controlTokens.nextToken();
					ctrlJS.append("\n\tparent.sendEvent('").append(event).append("','").append(ctrlName).append("', '")
							.append(msg).append("');");
				}
			}
			return ctrlJS.toString();
		}
		return null;
	}

	/**
	 * Uses the control's "refreshcontrollist" property with an empty message; a null control
	 * yields null.
	 */
	public static String getRefreshJavaScript(ControlInstance ci) {
		if (ci != null) {
			return generateJS(CONTROLREFRESH, ci.getProperty("refreshcontrollist"), null);
		}
		return null;
	}
	/**
	 * Each CR becomes \n and an LF right after a CR is dropped, so "a\r\nb" becomes a\nb and CRLF
	 * line ends are not doubled.
	 */
	public static String javaScriptEscape(String s) {
		if( s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		char prev = '\0';
		for (int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			if (c=='"') {
				sb.append("\\\"");
			}
			else if (c=='\'') {
				sb.append("\\'");
			}
			else if (c=='\\') {
				sb.append("\\\\");
			}
			else if (c=='\t') {
				sb.append("\\t");
			}
			else if (c=='\n') {
				if (prev!='\r') {
					sb.append("\\n");
				}
			}
			else if (c=='\r') {
				sb.append("\\n");
			}
			else if (c=='\f') {
				sb.append("\\f");
			}
			else {
				sb.append(c);
			}
			prev = c;
		}
		return sb.toString();
	}
	
	/**
	 * The input must be non-null. The patterns are regexes but contain no special characters, so
	 * each one matches literally.
	 */
	public static String htmlEntityDecodeForJSON(String str) {
		//Convert html entities to regular characters
		str = str.replaceAll("&quot;", "\"");
		str = str.replaceAll("&#039;", "'");
		str = str.replaceAll("&#040;", "(");
		str = str.replaceAll("&#041;", ")");
		return str;

	}
	private final static String CONTROLREFRESH 					= "refresh";

}
