/*
 * Undo request naming a record id, held as a string, and its feature class; both start null and
 * nothing here checks that they agree.
 */
package psdi.pluss.common.action;

public class UndoDeLinkMXAction extends MXGISAction{
	
	public static final String TYPE = UndoDeLinkMXAction.class.getName();
	
	String mxid = null;
	private String featureClassName;
	
	public String getMxid() {
		return mxid;
	}

	public void setMxid(String mxid) {
		this.mxid = mxid;
	}

	public String getFeatureClassName() {
		return featureClassName;
	}

	public void setFeatureClassName(String featureClassName) {
		this.featureClassName = featureClassName;
	}

	public UndoDeLinkMXAction() {
	}

}
