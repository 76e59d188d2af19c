/*
 * Relies on the base toJson, which sends params {"IdHolder": idHolder.toString()}, or an empty
 * string when no holder is set.
 */
package psdi.pluss.common.command;

import psdi.pluss.common.MxIdHolder;

public class HighlightFeaturesCmd extends FacesCommand {
	private MxIdHolder idHolder = null;
	
	public MxIdHolder getIdHolder() {
		return idHolder;
	}
	
	public void setIdHolder(MxIdHolder idHolder) {
		this.idHolder = idHolder;
	}
	
	@Override
	public String[] getParamMethods() {
		return new String[] { "getIdHolder" };
	}
}
