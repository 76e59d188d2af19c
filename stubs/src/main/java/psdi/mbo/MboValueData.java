// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

/** A value as text, as the user interface shows it. */
public class MboValueData {

	private final String data;

	public MboValueData(String data) {
		this.data = data == null ? "" : data;
	}

	public String getData() {
		return data;
	}

	public String asString() {
		return data;
	}

	public boolean asBoolean() {
		return data.equals("Y") || data.equals("1") || data.equalsIgnoreCase("true");
	}

	public int getDataAsInt() {
		String s = data.trim();
		return s.length() == 0 ? 0 : (int) Double.parseDouble(s);
	}

	@Override
	public String toString() {
		return data;
	}
}
