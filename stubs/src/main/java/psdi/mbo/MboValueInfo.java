// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

/** One attribute's metadata: field class, type, length, required, default, and whether a column holds it. */
public class MboValueInfo {

	private final String name;
	private final String className;
	private final String maxType;
	private final int length;
	private final boolean required;
	private final String defaultValue;
	private final boolean persistent;

	MboValueInfo(String name, String className, String maxType, int length, boolean required, String defaultValue,
			boolean persistent) {
		this.name = name;
		this.className = className;
		this.maxType = maxType;
		this.length = length;
		this.required = required;
		this.defaultValue = defaultValue;
		this.persistent = persistent;
	}

	public String getName() {
		return name;
	}

	String getClassName() {
		return className;
	}

	public String getMaxType() {
		return maxType;
	}

	public int getLength() {
		return length;
	}

	public boolean isRequired() {
		return required;
	}

	String getDefaultValue() {
		return defaultValue;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
