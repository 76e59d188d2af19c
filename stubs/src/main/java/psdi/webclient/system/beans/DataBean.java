// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The data behind a control or dialog: a set of records and its current record. The set is a new
 * set of the object the control names ("mboname"), or the set of a relationship ("relationship")
 * from the parent bean's current record, else the parent bean's own set. Beans below this one are
 * told when its current record or its rows change (structureChangedEvent).
 */
public class DataBean {

	protected WebClientSession clientSession;
	protected AppInstance app;
	protected ControlInstance creator;
	protected DataBean parent;
	protected MboSetRemote mboSetRemote;
	protected String mboName;

	private String id;
	private String objectName;
	private String relationship;
	private final List<DataBean> dependents = new ArrayList<DataBean>();
	private String returnComponentId;
	private String userWhere;

	public DataBean() {
	}

	/**
	 * Called by the stand-in when it creates the bean for a control or dialog: wires the bean to its
	 * application, id, control and parent bean, then runs setupBean and initialize as the host does.
	 */
	public void attach(AppInstance app, String id, ControlInstance creator, DataBean parent, WebClientSession session)
			throws MXException, RemoteException {
		this.app = app;
		this.id = id;
		this.creator = creator;
		this.parent = parent;
		this.objectName = creator.getProperty("mboname");
		this.relationship = creator.getProperty("relationship");
		if (parent != null) {
			parent.dependents.add(this);
		}
		setupBean(session);
		initialize();
	}

	/** Takes the session and finds the bean's set. */
	public void setupBean(WebClientSession session) {
		this.clientSession = session;
		try {
			if (mboSetRemote == null) {
				resolveMboSet();
			}
		} catch (MXException | RemoteException e) {
			throw new IllegalStateException("Cannot set up the bean " + id + ": " + e.getMessage(), e);
		}
	}

	/** Nothing more to prepare once the bean is set up; subclasses add their own. */
	protected void initialize() throws MXException, RemoteException {
	}

	private void resolveMboSet() throws MXException, RemoteException {
		if (relationship != null) {
			if (parent == null) {
				throw new IllegalStateException("The bean " + id + " names the relationship " + relationship + " but has no parent bean");
			}
			MboRemote owner = parent.getMbo();
			mboSetRemote = owner == null ? null : owner.getMboSet(relationship);
		} else if (objectName != null) {
			mboSetRemote = MXServer.getMXServer().getMboSet(objectName, clientSession.getUserInfo());
		} else if (parent != null) {
			mboSetRemote = parent.getMboSet();
		}
		mboName = mboSetRemote != null ? mboSetRemote.getName() : objectName == null ? null : objectName.toUpperCase();
	}

	public String getId() {
		return id;
	}

	public DataBean getParent() {
		return parent;
	}

	public ControlInstance getCreator() {
		return creator;
	}

	public MXSession getMXSession() {
		return clientSession.getMXSession();
	}

	/** The bean's set; null while its relationship has no parent record to come from. */
	public MboSetRemote getMboSet() throws MXException, RemoteException {
		if (mboSetRemote == null) {
			resolveMboSet();
		}
		return mboSetRemote;
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		return getMboSet();
	}

	public String getMboName() throws MXException, RemoteException {
		getMboSet();
		return mboName;
	}

	/** The current record (the first one while none was made current), or null when the set is empty. */
	public MboRemote getMbo() throws MXException, RemoteException {
		MboSetRemote set = getMboSet();
		if (set == null) {
			return null;
		}
		return set.getCurrentPosition() < 0 ? set.moveFirst() : set.getMbo();
	}

	public MboRemote getMbo(int row) throws MXException, RemoteException {
		return getMboSet().getMbo(row);
	}

	/** The set's empty record, used to check access when there is no current one. */
	public MboRemote getZombie() throws MXException, RemoteException {
		return getMboSet().getZombie();
	}

	public MboRemote getMboOrZombie() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo != null ? mbo : getZombie();
	}

	/** The current row (the first one while none was made current; -1 for an empty set). */
	public int getCurrentRow() throws MXException, RemoteException {
		getMbo();
		return getMboSet().getCurrentPosition();
	}

	/** Makes the row current and tells the beans below. */
	public void moveTo(int row) throws MXException, RemoteException {
		getMboSet().moveTo(row);
		fireStructureChangedEvent();
	}

	/** Makes the record with this unique id current (when it is in the set) and returns it. */
	public MboRemote getMboForUniqueId(long uid) throws MXException, RemoteException {
		MboSetRemote set = getMboSet();
		int row = rowOf(set, uid);
		if (row < 0 && set.getMboForUniqueId(uid) != null) {
			row = rowOf(set, uid);
		}
		if (row < 0) {
			return null;
		}
		MboRemote mbo = set.moveTo(row);
		fireStructureChangedEvent();
		return mbo;
	}

	private static int rowOf(MboSetRemote set, long uid) throws MXException, RemoteException {
		for (int i = 0;; i++) {
			MboRemote mbo = set.getMbo(i);
			if (mbo == null) {
				return -1;
			}
			if (mbo.getUniqueIDValue() == uid) {
				return i;
			}
		}
	}

	/** The unique id of the current record, or -1 when there is none. */
	public long getUniqueIdValue() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo == null ? -1L : mbo.getUniqueIDValue();
	}

	public String getUniqueIdName() throws MXException, RemoteException {
		return getMboSet().getMboSetInfo().getUniqueIDName();
	}

	/** The key attributes of the bean's object (MAXATTRIBUTE.PRIMARYKEYCOLSEQ), in key order. */
	public String[] getKeyAttributes() throws MXException, RemoteException {
		List<String> keys = new ArrayList<String>();
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select ATTRIBUTENAME from MAXATTRIBUTE where OBJECTNAME = ?"
				+ " and PRIMARYKEYCOLSEQ is not null order by PRIMARYKEYCOLSEQ")) {
			ps.setString(1, getMboName());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "MAXATTRIBUTE" }, e);
		}
		return keys.toArray(new String[keys.size()]);
	}

	/** The current record's value as text; "" when there is no current record. */
	public String getString(String attribute) throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo == null ? "" : mbo.getString(attribute);
	}

	/** The current record's value as the user interface shows it; null when there is no current record. */
	public MboValueData getMboValueData(String attribute) throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo == null ? null : new MboValueData(mbo.getString(attribute));
	}

	/** The list of values the current record's attribute may take (its domain's records), or null. */
	public MboSetRemote getList(String attribute) throws MXException, RemoteException {
		MboRemote mbo = current();
		return ((Mbo) mbo).getList(attribute);
	}

	public void setValue(String attribute, String value) throws MXException, RemoteException {
		current().setValue(attribute, value);
	}

	/** Sets the attribute of the record at the row, with the access modifier. */
	public void setValue(int row, String attribute, String value, long accessModifier) throws MXException {
		try {
			MboRemote mbo = getMboSet().getMbo(row);
			if (mbo == null) {
				throw new IllegalStateException("The bean " + id + " has no row " + row);
			}
			mbo.setValue(attribute, value, accessModifier);
		} catch (RemoteException e) {
			throw new MXSystemException("system", "remoteexception", e);
		}
	}

	private MboRemote current() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo == null) {
			throw new IllegalStateException("The bean " + id + " has no current record");
		}
		return mbo;
	}

	/**
	 * The data as a table: the first row holds the attribute names, then one row per record with
	 * the values as text.
	 */
	public String[][] getDataAsArray(String[] attributes) throws MXException, RemoteException {
		List<String[]> data = new ArrayList<String[]>();
		data.add(attributes.clone());
		MboSetRemote set = getMboSet();
		for (int i = 0; set != null; i++) {
			MboRemote mbo = set.getMbo(i);
			if (mbo == null) {
				break;
			}
			String[] values = new String[attributes.length];
			for (int j = 0; j < attributes.length; j++) {
				values[j] = mbo.getString(attributes[j]);
			}
			data.add(values);
		}
		return data.toArray(new String[data.size()][]);
	}

	// ---------------------------------------------------------------- query

	/** Sets the user's where clause on the set (it takes effect at reset). */
	public void setUserWhere(String where) throws MXException, RemoteException {
		this.userWhere = where;
		getMboSet().setWhere(where);
	}

	/** The set's where clause with its query-by-example part. */
	public String getUserAndQbeWhere() throws MXException, RemoteException {
		return getMboSet().getCompleteWhere();
	}

	public void resetQbe() throws MXException, RemoteException {
		getMboSet().resetQbe();
	}

	/** Clears the table's filter (its query-by-example values). */
	public int clearfilter() throws MXException, RemoteException {
		resetQbe();
		return 1;
	}

	/** The stand-in keeps no saved query settings, so there is nothing to clear. */
	public void clearSavedQbeSettings() {
	}

	/** The stand-in keeps no saved filter settings, so there is nothing to clear. */
	public void clearSavedFilterSettings() {
	}

	/** Fetches the set again and tells the beans below. */
	public void reset() throws MXException, RemoteException {
		getMboSet().reset();
		fireStructureChangedEvent();
	}

	/** The stand-in draws no tables: nothing to refresh. */
	public void refreshTable() {
	}

	/** The stand-in draws no tables: nothing to reload. */
	public void reloadTable() {
	}

	// ---------------------------------------------------------------- changes

	/**
	 * Checks the current record as a save would: its required persistent attributes
	 * (MAXATTRIBUTE.REQUIRED) must have values, then its appValidate must pass.
	 */
	public void validate() throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo == null) {
			return;
		}
		List<String> required = new ArrayList<String>();
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select ATTRIBUTENAME from MAXATTRIBUTE where OBJECTNAME = ?"
				+ " and REQUIRED = 1 and PERSISTENT = 1 order by MAXATTRIBUTEID")) {
			ps.setString(1, mbo.getName());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					required.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { "MAXATTRIBUTE" }, e);
		}
		for (String attribute : required) {
			if (mbo.isNull(attribute)) {
				throw new MXApplicationException("system", "null", new String[] { attribute, mbo.getName() });
			}
		}
		if (mbo instanceof Mbo) {
			((Mbo) mbo).appValidate();
		}
	}

	public void save() throws MXException, RemoteException {
		getMboSet().save();
	}

	/** Marks the record at the row for deletion. */
	public void delete(int row) throws MXException, RemoteException {
		MboRemote mbo = getMbo(row);
		if (mbo == null) {
			throw new IllegalStateException("The bean " + id + " has no row " + row);
		}
		mbo.delete();
	}

	/** The table's delete button: marks the row of the event's value for deletion, or undeletes it. */
	public int toggledeleterow() throws MXException, RemoteException {
		int row = Integer.parseInt(clientSession.getCurrentEvent().getValueString());
		MboRemote mbo = getMbo(row);
		if (mbo != null && mbo.toBeDeleted()) {
			mbo.undelete();
		} else {
			delete(row);
		}
		return 1;
	}

	// ---------------------------------------------------------------- structure events

	/**
	 * Called when the speaker's current record or rows changed. When the speaker is the parent, a
	 * set that comes from the parent is found again; then the beans below are told.
	 */
	public void structureChangedEvent(DataBean speaker) {
		if (speaker != null && speaker == parent && (relationship != null || objectName == null)) {
			mboSetRemote = null;
			try {
				resolveMboSet();
			} catch (MXException | RemoteException e) {
				throw new IllegalStateException("Cannot find the set of the bean " + id + ": " + e.getMessage(), e);
			}
		}
		fireStructureChangedEvent();
	}

	/** Tells the beans below this one that its structure changed. */
	public void fireStructureChangedEvent() {
		for (DataBean dependent : new ArrayList<DataBean>(dependents)) {
			dependent.structureChangedEvent(this);
		}
	}

	// ---------------------------------------------------------------- dialogs and lookups

	/** The dialog's OK: closes the dialog this bean works for. */
	public int execute() throws MXException, RemoteException {
		closeOwnDialog();
		return 1;
	}

	/** The dialog's Cancel: closes the dialog this bean works for. */
	public int cancelDialog() throws MXException, RemoteException {
		closeOwnDialog();
		return 1;
	}

	private void closeOwnDialog() {
		if (app == null) {
			return;
		}
		ControlInstance page = app.getCurrentPage();
		if (page != app && page.getDataBean() == this) {
			app.closeDialog(page.getId());
		}
	}

	/** No longer told of its parent's changes. */
	public void close() {
		if (parent != null) {
			parent.dependents.remove(this);
		}
	}

	/** The component whose attribute receives the value a lookup returns. */
	public void setReturnComponentId(String componentId) {
		this.returnComponentId = componentId;
	}

	/**
	 * Puts the looked-up record's value of the return component's attribute into the current
	 * record, or into the query by example when the component is in query mode.
	 */
	public void returnLookupValue(MboRemote mbo) throws MXException, RemoteException {
		ComponentInstance component = returnComponent();
		String attribute = component.getProperty("dataattribute");
		String value = mbo.getString(attribute);
		if (isQueryMode(component)) {
			getMboSet().setQbe(attribute, "=" + value);
		} else {
			// the field takes the picked row as its lookup maps it (a table domain copies its key map)
			((psdi.mbo.Mbo) current()).getMboValue(attribute).setValueFromLookup(mbo);
		}
	}

	/**
	 * Returns the selected records (all when none is selected): in query mode their values of the
	 * return component's attribute become the query by example ("=a,=b"); otherwise the first one's
	 * value is put into the current record.
	 */
	public void returnLookupValue(MboSetRemote set) throws MXException, RemoteException {
		List<MboRemote> records = new ArrayList<MboRemote>();
		Vector<?> selection = set.getSelection();
		if (selection != null && !selection.isEmpty()) {
			for (Object o : selection) {
				records.add((MboRemote) o);
			}
		} else {
			for (int i = 0; set.getMbo(i) != null; i++) {
				records.add(set.getMbo(i));
			}
		}
		if (records.isEmpty()) {
			return;
		}
		ComponentInstance component = returnComponent();
		if (isQueryMode(component)) {
			String attribute = component.getProperty("dataattribute");
			StringBuilder qbe = new StringBuilder();
			for (MboRemote mbo : records) {
				if (qbe.length() > 0) {
					qbe.append(',');
				}
				qbe.append('=').append(mbo.getString(attribute));
			}
			getMboSet().setQbe(attribute, qbe.toString());
		} else {
			returnLookupValue(records.get(0));
		}
	}

	private ComponentInstance returnComponent() {
		ComponentInstance component = returnComponentId == null ? null : clientSession.findComponent(returnComponentId);
		if (component == null && returnComponentId != null) {
			component = clientSession.findControl(returnComponentId);
		}
		if (component == null || component.getProperty("dataattribute") == null) {
			throw new IllegalStateException("The bean " + id + " has no return component with a data attribute (" + returnComponentId + ")");
		}
		return component;
	}

	private static boolean isQueryMode(ComponentInstance component) {
		String mode = component.getProperty("inputmode");
		if (mode == null && component.getParentControl() != null) {
			mode = component.getParentControl().getProperty("inputmode");
		}
		return mode != null && mode.trim().equalsIgnoreCase("query");
	}
}
