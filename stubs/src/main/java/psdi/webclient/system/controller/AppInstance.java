// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.controller;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

/**
 * An open application. Its page and dialogs come from the presentation table APPCONTROL: the row
 * whose ID is the application's name describes the application itself (its app bean class, main
 * object, properties), other rows without PARENTID are its dialogs, and the rows under a PARENTID
 * are the controls and components inside. Rows with a null APP belong to every application. A row
 * gives its bean class, object (a set of its own) or relationship (a set from the parent bean's
 * current record) as the properties "beanclass", "mboname" and "relationship"; a control without
 * them works on the bean of the control around it.
 */
public class AppInstance extends ControlInstance {

	private AppBean appBean;
	private final List<Row> rows = new ArrayList<Row>();
	private final Map<String, DataBean> beans = new LinkedHashMap<String, DataBean>();
	private final List<ControlInstance> openDialogs = new ArrayList<ControlInstance>();
	private final List<String> loadedDialogs = new ArrayList<String>();
	private final Map<ControlInstance, List<DataBean>> dialogBeans = new HashMap<ControlInstance, List<DataBean>>();
	private final List<String> openedURLs = new ArrayList<String>();
	private final Map<String, Object> values = new HashMap<String, Object>();
	private String currentTab = "list";

	/** One row of the presentation table. */
	private static class Row {
		String id;
		String parentId;
		String controlClass;
		Map<String, String> properties = new LinkedHashMap<String, String>();
		boolean common;
	}

	/**
	 * Opens the application: reads its presentation, makes it the session's current application,
	 * creates its app bean (set of the main object, from its row or MAXAPPS.MAINTBNAME), builds its
	 * page and instantiates the page's data beans.
	 */
	public static AppInstance open(WebClientSession session, String appName) throws MXException, RemoteException {
		AppInstance app = new AppInstance();
		app.readRows(appName);
		Row own = app.findRow(appName, true);
		Map<String, String> props = new LinkedHashMap<String, String>();
		if (own != null) {
			props.putAll(own.properties);
		}
		if (props.get("mboname") == null) {
			String main = mainObject(appName);
			if (main == null) {
				throw new IllegalArgumentException("Application " + appName + " has neither a row in APPCONTROL naming its object nor one in MAXAPPS");
			}
			props.put("mboname", main);
		}
		if (props.get("beanclass") == null) {
			props.put("beanclass", AppBean.class.getName());
		}
		app.setup(session, app, appName.toLowerCase(), null, props);
		session.setCurrentApp(app);
		app.appBean = (AppBean) app.createBean(app, app.getId(), null);
		app.build(app);
		app.instantiateBeans(app);
		return app;
	}

	private void readRows(String appName) throws MXException {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		List<Row> common = new ArrayList<Row>();
		try (PreparedStatement ps = con.prepareStatement("select APP, ID, PARENTID, CONTROLCLASS, BEANCLASS, MBONAME, RELATIONSHIP, PROPERTIES"
				+ " from APPCONTROL where upper(APP) = ? or APP is null order by POSITION, ID")) {
			ps.setString(1, appName.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Row row = new Row();
					row.common = rs.getString(1) == null;
					row.id = rs.getString(2);
					row.parentId = rs.getString(3);
					row.controlClass = rs.getString(4);
					putIfSet(row.properties, "beanclass", rs.getString(5));
					putIfSet(row.properties, "mboname", rs.getString(6));
					putIfSet(row.properties, "relationship", rs.getString(7));
					String text = rs.getString(8);
					if (text != null) {
						for (String pair : text.split(";")) {
							int eq = pair.indexOf('=');
							if (eq > 0) {
								row.properties.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
							}
						}
					}
					(row.common ? common : rows).add(row);
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "APPCONTROL" }, e);
		}
		// a row of this application replaces the common row of the same id
		for (Row row : common) {
			if (findRow(row.id, false) == null) {
				rows.add(row);
			}
		}
	}

	private static void putIfSet(Map<String, String> props, String name, String value) {
		if (value != null && value.length() > 0) {
			props.put(name, value);
		}
	}

	private static String mainObject(String appName) throws MXException {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select MAINTBNAME from MAXAPPS where upper(APP) = ?")) {
			ps.setString(1, appName.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "MAXAPPS" }, e);
		}
	}

	/** The row of this id; with topLevel, only a row without PARENTID. */
	private Row findRow(String id, boolean topLevel) {
		for (Row row : rows) {
			if (row.id.equalsIgnoreCase(id) && (!topLevel || row.parentId == null)) {
				return row;
			}
		}
		return null;
	}

	/** Creates the controls and components under the control, from the rows naming it as their parent. */
	private void build(ControlInstance parentControl) {
		for (Row row : rows) {
			if (row.parentId == null || !row.parentId.equalsIgnoreCase(parentControl.getId())) {
				continue;
			}
			ComponentInstance element = instantiate(row);
			element.setup(getWebClientSession(), this, row.id, parentControl, row.properties);
			if (element instanceof ControlInstance) {
				parentControl.addChild((ControlInstance) element);
				build((ControlInstance) element);
			} else {
				parentControl.addComponent(element);
			}
			element.initialize();
		}
	}

	private ComponentInstance instantiate(Row row) {
		String className = row.controlClass == null || row.controlClass.length() == 0 ? ControlInstance.class.getName() : row.controlClass;
		try {
			return (ComponentInstance) Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create control " + row.id + " of class " + className, e);
		}
	}

	private static boolean hasOwnBean(ControlInstance control) {
		return control.getProperty("beanclass") != null || control.getProperty("mboname") != null
				|| control.getProperty("relationship") != null;
	}

	/** Instantiates the data beans of the controls inside the control, outer ones first. */
	private void instantiateBeans(ControlInstance control) throws MXException, RemoteException {
		for (ControlInstance child : control.getChildren()) {
			if (child instanceof DatasrcInstance) {
				((DatasrcInstance) child).instantiatedatasrc();
			} else if (hasOwnBean(child)) {
				createBean(child, child.getId(), control.getDataBean());
			}
			instantiateBeans(child);
		}
	}

	/**
	 * Creates the bean of the control (class from its "beanclass" property, else DataBean), wires it
	 * to this application, the control and the parent bean, and runs its setupBean and initialize.
	 */
	DataBean createBean(ControlInstance creator, String id, DataBean parent) throws MXException, RemoteException {
		String className = creator.getProperty("beanclass");
		if (className == null) {
			className = DataBean.class.getName();
		}
		DataBean bean;
		try {
			bean = (DataBean) Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create bean " + className + " of " + creator.getId(), e);
		}
		beans.put(id.toUpperCase(), bean);
		creator.setDataBean(bean);
		ControlInstance root = creator;
		while (root.getParentControl() != null) {
			root = root.getParentControl();
		}
		List<DataBean> ofDialog = dialogBeans.get(root);
		if (ofDialog != null) {
			ofDialog.add(bean);
		}
		try {
			bean.attach(this, id, creator, parent, getWebClientSession());
		} catch (MXException | RemoteException | RuntimeException e) {
			beans.remove(id.toUpperCase());
			creator.setDataBean(null);
			if (ofDialog != null) {
				ofDialog.remove(bean);
			}
			bean.close();
			throw e;
		}
		return bean;
	}

	/**
	 * Opens the dialog: builds its controls, creates its bean (or lets it work on the parent bean),
	 * then the beans of the controls inside it. If its bean cannot be set up the dialog is closed
	 * again and the error passed on.
	 */
	public DataBean loadDialog(String dialogId, DataBean parent) throws MXException, RemoteException {
		Row row = findRow(dialogId, true);
		if (row == null || row.id.equalsIgnoreCase(getId())) {
			throw new IllegalArgumentException("No dialog " + dialogId + " in application " + getId());
		}
		ControlInstance dialog = (ControlInstance) instantiate(row);
		dialog.setup(getWebClientSession(), this, row.id, null, row.properties);
		build(dialog);
		loadedDialogs.add(row.id);
		openDialogs.add(dialog);
		dialogBeans.put(dialog, new ArrayList<DataBean>());
		try {
			if (hasOwnBean(dialog)) {
				createBean(dialog, dialog.getId(), parent);
			} else {
				dialog.setDataBean(parent);
			}
			instantiateBeans(dialog);
		} catch (MXException | RemoteException | RuntimeException e) {
			closeDialog(dialog.getId());
			throw e;
		}
		return dialog.getDataBean();
	}

	/** Whether the application has a dialog of this id. */
	public boolean hasDialog(String dialogId) {
		Row row = findRow(dialogId, true);
		return row != null && !row.id.equalsIgnoreCase(getId());
	}

	/** Closes the open dialog of this id (the top one when id is null) and closes the beans made for it. */
	public void closeDialog(String dialogId) {
		ControlInstance dialog = null;
		for (int i = openDialogs.size() - 1; i >= 0 && dialog == null; i--) {
			if (dialogId == null || openDialogs.get(i).getId().equalsIgnoreCase(dialogId)) {
				dialog = openDialogs.get(i);
			}
		}
		if (dialog == null) {
			return;
		}
		openDialogs.remove(dialog);
		for (DataBean bean : dialogBeans.remove(dialog)) {
			beans.values().remove(bean);
			bean.close();
		}
	}

	/** The open dialogs, the last opened last. */
	public List<ControlInstance> getOpenDialogs() {
		return openDialogs;
	}

	/** The open dialog on top, else the application's page. */
	public ControlInstance getCurrentPage() {
		return openDialogs.isEmpty() ? this : openDialogs.get(openDialogs.size() - 1);
	}

	/** The control with this id in the open dialogs (top first), then in the page; null if none. */
	public ControlInstance findControl(String id) {
		for (int i = openDialogs.size() - 1; i >= 0; i--) {
			ControlInstance found = openDialogs.get(i).getControlInstance(id);
			if (found != null) {
				return found;
			}
		}
		return getControlInstance(id);
	}

	/** The component with this id in the open dialogs (top first), then in the page; null if none. */
	public ComponentInstance findComponent(String id) {
		for (int i = openDialogs.size() - 1; i >= 0; i--) {
			ComponentInstance found = openDialogs.get(i).getComponentInstance(id);
			if (found != null) {
				return found;
			}
		}
		return getComponentInstance(id);
	}

	public AppBean getAppBean() {
		return appBean;
	}

	/**
	 * The bean of this id (the app bean's id is the application's); for a control without a bean of
	 * its own, the bean it works on; else null.
	 */
	public DataBean getDataBean(String id) {
		if (id == null) {
			return null;
		}
		DataBean bean = registeredBean(id);
		if (bean == null) {
			ControlInstance control = findControl(id);
			bean = control == null ? null : control.getDataBean();
		}
		return bean;
	}

	/** The bean created with this id, or null. */
	DataBean registeredBean(String id) {
		return beans.get(id.toUpperCase());
	}

	/** The control describing the application: the application itself, with its row's properties. */
	public ControlInstance getDescriptorControl() {
		return this;
	}

	/** Records the URL the application opens, in a new window or not. */
	public void openURL(String url, boolean newWindow) {
		openedURLs.add(url);
	}

	/** The URLs opened, in order. */
	public List<String> getOpenedURLs() {
		return openedURLs;
	}

	public boolean onListTab() {
		return "list".equalsIgnoreCase(currentTab);
	}

	public String getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(String tabId) {
		this.currentTab = tabId;
	}

	/** Keeps a value for the application. */
	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
