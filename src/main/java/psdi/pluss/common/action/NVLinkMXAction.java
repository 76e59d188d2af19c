/*
 * Link request whose only data is a feature class name, null until set; TYPE equals what getType
 * returns.
 */
package psdi.pluss.common.action;

public class NVLinkMXAction extends MXGISAction{
	
	public static final String TYPE = NVLinkMXAction.class.getName();
	
	private String featureClassName;
	
	public String getFeatureClassName() {
		return featureClassName;
	}

	public void setFeatureClassName(String featureClassName) {
		this.featureClassName = featureClassName;
	}

	public NVLinkMXAction() {
	}

}
