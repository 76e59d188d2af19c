// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.beans.DataBean;

/** A component bound to the data bean of its control. */
public class BoundComponentInstance extends ComponentInstance {

	/** The data bean of the control that holds this component. */
	public DataBean getDataBean() {
		return getParentControl() == null ? null : getParentControl().getDataBean();
	}

	/** The stand-in has no pages to draw. */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		throw new UnsupportedOperationException("the stand-in web client draws no pages");
	}
}
