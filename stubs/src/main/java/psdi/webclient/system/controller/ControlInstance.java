// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.List;

import psdi.webclient.system.beans.DataBean;

/**
 * A control of a page: its child controls and components, and the data bean it works on, which is
 * its own bean when the presentation table gives it one, else the bean of the control around it.
 */
public class ControlInstance extends ComponentInstance {

	/** This control's own data bean, when it has one. */
	protected DataBean databean;

	private final List<ControlInstance> children = new ArrayList<ControlInstance>();
	private final List<ComponentInstance> components = new ArrayList<ComponentInstance>();

	void addChild(ControlInstance child) {
		children.add(child);
	}

	void addComponent(ComponentInstance component) {
		components.add(component);
	}

	void setDataBean(DataBean bean) {
		this.databean = bean;
	}

	/** The child controls, in their order in the presentation table. */
	public List<ControlInstance> getChildren() {
		return children;
	}

	/** This control's bean, else the bean of the nearest control around it. */
	public DataBean getDataBean() {
		if (databean != null) {
			return databean;
		}
		return getParentControl() == null ? null : getParentControl().getDataBean();
	}

	/** The control with this id among this control and everything inside it, or null. */
	public ControlInstance getControlInstance(String id) {
		if (id.equalsIgnoreCase(getId())) {
			return this;
		}
		for (ControlInstance child : children) {
			ControlInstance found = child.getControlInstance(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The component with this id among the components of this control and the controls inside it, or null. */
	public ComponentInstance getComponentInstance(String id) {
		for (ComponentInstance component : components) {
			if (id.equalsIgnoreCase(component.getId())) {
				return component;
			}
		}
		for (ControlInstance child : children) {
			ComponentInstance found = child.getComponentInstance(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Moves the input focus to this control. */
	public void setFocus() {
		getWebClientSession().setFocusControl(this);
	}
}
