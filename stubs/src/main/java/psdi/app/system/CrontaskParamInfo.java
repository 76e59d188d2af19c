// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.app.system;

/** A parameter a cron task declares: its name and the message (group, key) describing it. */
public class CrontaskParamInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String descriptionGroup;
	private String descriptionKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String group, String key) {
		this.descriptionGroup = group;
		this.descriptionKey = key;
	}
}
