/*
 * Carries one record id, held as a string, for a delink request; nothing else is stored.
 */
package psdi.pluss.common.action;

public class DeLinkMXAction extends MXGISAction{
	
	public static final String TYPE = DeLinkMXAction.class.getName();
	
	String mxid = null;
	
	public String getMxid() {
		return mxid;
	}

	public void setMxid(String mxid) {
		this.mxid = mxid;
	}

	public DeLinkMXAction() {
	}

}
