// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.Profile;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/** A row of a business object: its values, flags, related sets and the hooks the plug-in overrides. */
public abstract class Mbo implements MboRemote, MboConstants {

	private final MboSet thisSet;
	private final Map<String, MboValue> values = new LinkedHashMap<String, MboValue>();
	private final Map<String, MboSet> related = new HashMap<String, MboSet>();
	private boolean toBeAdded;
	private boolean toBeDeleted;
	private boolean modified;
	private boolean selected;
	private boolean zombie;
	private boolean loading;
	private Map<String, Object> checkpoint;

	public Mbo(MboSet ms) throws RemoteException {
		this.thisSet = ms;
		for (MboValueInfo info : ms.getMboSetInfo().getAttributes()) {
			values.put(info.getName(), new MboValue(this, info));
		}
	}

	/** Fills the row from the current result row; no field class runs. */
	void load(ResultSet rs) throws SQLException {
		loading = true;
		try {
			for (MboValue mv : values.values()) {
				if (mv.getMboValueInfo().isPersistent()) {
					mv.initRaw(rs.getObject(mv.getName()));
				}
			}
		} finally {
			loading = false;
		}
	}

	boolean isLoading() {
		return loading;
	}

	/** Called after the row is loaded or added. */
	public void init() throws MXException {
	}

	/** Called when the row is new, after its defaults are set. */
	public void add() throws MXException, RemoteException {
	}

	/** Called before a new or changed row is written. */
	public void appValidate() throws MXException, RemoteException {
	}

	/** Called before a new or changed row is written, after appValidate. */
	protected void save() throws MXException, RemoteException {
	}

	/** Called when a value of an unchanged row is first set. */
	public void modify() throws MXException, RemoteException {
	}

	/** Refuses the delete by throwing; it passes by default. */
	public void canDelete() throws MXException, RemoteException {
	}

	public String getName() {
		return thisSet.getName();
	}

	public UserInfo getUserInfo() {
		return thisSet.getUserInfo();
	}

	public MboSetRemote getThisMboSet() {
		return thisSet;
	}

	public MboRemote getOwner() {
		return thisSet.getOwner();
	}

	public MboServerInterface getMboServer() {
		return thisSet.getMboServer();
	}

	public MXTransaction getMXTransaction() {
		return thisSet.getMXTransaction();
	}

	/** Marks the row as new (or not), so that a save inserts it. */
	public void setNewMbo(boolean newMbo) {
		toBeAdded = newMbo;
	}

	public boolean isZombie() {
		return zombie;
	}

	void setZombie(boolean zombie) {
		this.zombie = zombie;
	}

	/** The value of the attribute; a name "RELATIONSHIP.ATTRIBUTE" reads the first related row's. */
	public MboValue getMboValue(String attribute) throws MXException {
		MboValue mv = values.get(attribute.toUpperCase());
		if (mv == null) {
			throw new MXApplicationException("system", "noattribute", new String[] { attribute, getName() });
		}
		return mv;
	}

	private Mbo relatedRow(String attribute) throws MXException, RemoteException {
		int dot = attribute.indexOf('.');
		MboRemote row = getMboSet(attribute.substring(0, dot)).getMbo(0);
		return (Mbo) row;
	}

	private MboValue value(String attribute) throws MXException, RemoteException {
		if (attribute.indexOf('.') > 0 && !values.containsKey(attribute.toUpperCase())) {
			Mbo row = relatedRow(attribute);
			return row == null ? null : row.value(attribute.substring(attribute.indexOf('.') + 1));
		}
		return getMboValue(attribute);
	}

	public String getString(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null ? "" : mv.getString();
	}

	public int getInt(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null ? 0 : mv.getInt();
	}

	public long getLong(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null ? 0 : mv.getLong();
	}

	public double getDouble(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null ? 0 : mv.getDouble();
	}

	public boolean getBoolean(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv != null && mv.getBoolean();
	}

	public Date getDate(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null ? null : mv.getDate();
	}

	public boolean isNull(String attribute) throws MXException, RemoteException {
		MboValue mv = value(attribute);
		return mv == null || mv.isNull();
	}

	public MboValueData getMboValueData(String attribute) throws MXException, RemoteException {
		return new MboValueData(getString(attribute));
	}

	public boolean isModified(String attribute) throws MXException {
		return getMboValue(attribute).isModified();
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isNew() {
		return toBeAdded;
	}

	public boolean toBeAdded() {
		return toBeAdded;
	}

	public boolean toBeDeleted() {
		return toBeDeleted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		selected = true;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isReadOnly() {
		return thisSet.isReadOnly();
	}

	public void setValue(String attribute, String value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(value, accessModifier);
	}

	public void setValue(String attribute, boolean value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(Boolean.valueOf(value), accessModifier);
	}

	public void setValue(String attribute, int value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(Long.valueOf(value), accessModifier);
	}

	public void setValue(String attribute, long value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(Long.valueOf(value), accessModifier);
	}

	public void setValue(String attribute, double value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(Double.valueOf(value), accessModifier);
	}

	public void setValue(String attribute, Date value) throws MXException, RemoteException {
		setValue(attribute, value, 0L);
	}

	public void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(value, accessModifier);
	}

	public void setValueNull(String attribute) throws MXException, RemoteException {
		setValueNull(attribute, 0L);
	}

	public void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException {
		getMboValue(attribute).set(null, accessModifier);
	}

	/** Sets each target attribute to the source row's attribute of the same index. */
	public void copyValue(MboRemote source, String[] sourceAttributes, String[] targetAttributes, long accessModifier)
			throws MXException, RemoteException {
		for (int i = 0; i < sourceAttributes.length && i < targetAttributes.length; i++) {
			if (source.isNull(sourceAttributes[i])) {
				setValueNull(targetAttributes[i], accessModifier);
			} else {
				setValue(targetAttributes[i], source.getString(sourceAttributes[i]), accessModifier);
			}
		}
	}

	public void setFieldFlag(String attribute, long flag, boolean state) {
		MboValue mv = values.get(attribute.toUpperCase());
		if (mv != null) {
			mv.setFlag(flag, state);
		}
	}

	public void setFieldFlag(String[] attributes, long flag, boolean state) {
		for (String attribute : attributes) {
			setFieldFlag(attribute, flag, state);
		}
	}

	/**
	 * The list the attribute's field class offers for a lookup (its domain set), or null without one; it is read
	 * after the field class has returned it, so the where clause and QBE it set last apply.
	 */
	public MboSetRemote getList(String attribute) throws MXException, RemoteException {
		MboValueAdapter fieldClass = getMboValue(attribute).getFieldClass();
		MboSetRemote list = fieldClass == null ? null : fieldClass.getList();
		if (list != null) {
			list.reset();
		}
		return list;
	}

	/** The set of the named relationship (MAXRELATIONSHIP), its where clause bound from this row. */
	public MboSetRemote getMboSet(String relationship) throws MXException, RemoteException {
		String name = relationship.toUpperCase();
		String[] rel = relationship(name);
		if (rel == null) {
			throw new MXSystemException("system", "norelationship", new String[] { relationship, getName() });
		}
		return relatedSet(name, rel[0], rel[1]);
	}

	/** An ad hoc relationship: name, object, where clause bound from this row. */
	public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException {
		return relatedSet(name.toUpperCase(), objectName.toUpperCase(), where);
	}

	public MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException {
		String[] rel = relationship(name.toUpperCase());
		return relatedSet(name.toUpperCase(), objectName.toUpperCase(), rel == null ? "" : rel[1]);
	}

	private String[] relationship(String name) throws MXException {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select CHILD, WHERECLAUSE from MAXRELATIONSHIP where PARENT = ? and upper(NAME) = ?")) {
			ps.setString(1, getName());
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new String[] { rs.getString(1).toUpperCase(), rs.getString(2) == null ? "" : rs.getString(2) } : null;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	private MboSetRemote relatedSet(String name, String child, String where) throws MXException, RemoteException {
		String bound = new SqlFormat(this, where).format();
		MboSet set = related.get(name);
		if (set != null && set.getName().equals(child)) {
			if (!bound.equals(set.getRelationshipWhere())) {
				set.setRelationshipWhere(bound);
				// a set with unsaved rows keeps them; the new where clause applies at its next reset
				if (!set.hasChanges()) {
					set.reset();
				}
			}
			return set;
		}
		set = (MboSet) MboSet.create(getMboServer(), child, getUserInfo());
		set.setOwner(this, name, bound);
		related.put(name, set);
		return set;
	}

	/** The rows of the object whose key (the attribute's lookup key, else the attribute) matches the value. */
	public MboSetRemote smartFindByObjectName(String objectName, String attribute, String value, boolean exact)
			throws MXException, RemoteException {
		MboValueAdapter fieldClass = getMboValue(attribute).getFieldClass();
		String key = fieldClass instanceof MAXTableDomain ? ((MAXTableDomain) fieldClass).sourceKey(attribute) : attribute;
		MboSetRemote set = getMboServer().getMboSet(objectName, getUserInfo());
		set.setQbe(key, exact ? "=" + value : value);
		set.reset();
		return set;
	}

	Iterable<MboSet> getRelatedSets() {
		return related.values();
	}

	public void delete() throws MXException, RemoteException {
		delete(0L);
	}

	/** Marks the row for deletion at save, after canDelete passes. */
	public void delete(long accessModifier) throws MXException, RemoteException {
		canDelete();
		toBeDeleted = true;
		modified = true;
	}

	public void undelete() throws MXException, RemoteException {
		toBeDeleted = false;
	}

	public MboRemote duplicate() throws MXException, RemoteException {
		return copy();
	}

	/** A new row of this set with this row's values, less its unique id. */
	public MboRemote copy() throws MXException, RemoteException {
		Mbo copy = (Mbo) thisSet.addAtEnd();
		String uid = thisSet.getMboSetInfo().getUniqueIDName();
		Map<String, String> autoKeys = autoKeys();
		for (MboValue mv : values.values()) {
			if (!mv.getName().equals(uid) && !autoKeys.containsKey(mv.getName()) && mv.getObject() != null) {
				copy.getMboValue(mv.getName()).set(mv.getObject(), NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
			}
		}
		// the copy's keys are its own: those its add() did not give are generated
		for (String attribute : autoKeys.keySet()) {
			if (copy.isNull(attribute)) {
				copy.generateAutoKey();
				break;
			}
		}
		return copy;
	}

	/** Gives each attribute of this object that MAXATTRIBUTE declares autokeyed (AUTOKEYNAME) the next key of that AUTOKEY. */
	public void generateAutoKey() throws MXException, RemoteException {
		for (Map.Entry<String, String> e : autoKeys().entrySet()) {
			MboValue mv = values.get(e.getKey());
			String key = mv == null ? null : AutoKey.next(e.getValue(), getUserInfo());
			if (key != null) {
				mv.set(key, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
			}
		}
	}

	/** The attributes of this object whose values come from an AUTOKEY, with its name. */
	private Map<String, String> autoKeys() throws MXException {
		Map<String, String> autoKeys = new LinkedHashMap<String, String>();
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement(
				"select ATTRIBUTENAME, AUTOKEYNAME from MAXATTRIBUTE where OBJECTNAME = ? and AUTOKEYNAME is not null")) {
			ps.setString(1, getName());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					autoKeys.put(rs.getString(1).toUpperCase(), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		return autoKeys;
	}

	public String getUniqueIDName() {
		return thisSet.getMboSetInfo().getUniqueIDName();
	}

	public long getUniqueIDValue() throws MXException, RemoteException {
		String uid = getUniqueIDName();
		return uid == null ? 0 : getLong(uid);
	}

	/** The row's name for messages: object and unique id. */
	public String getRecordIdentifer() throws MXException, RemoteException {
		return getName() + " " + getUniqueIDValue();
	}

	/** The app whose options apply: the app whose main table is this object. */
	private String app() throws MXException {
		Connection con = MXServer.getMXServer().getDBConnection(null);
		try (PreparedStatement ps = con.prepareStatement("select APP from MAXAPPS where MAINTBNAME = ? order by APP")) {
			ps.setString(1, getName());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	public boolean sigopGranted(String sigOption) throws MXException, RemoteException {
		return sigopGranted(app(), sigOption);
	}

	/** True when a group of the user is granted the option of the app. */
	public boolean sigopGranted(String app, String sigOption) throws MXException, RemoteException {
		return new Profile(getUserInfo()).getAppOptionAuth(app, sigOption, null);
	}

	public void sigOptionAccessAuthorized(String sigOption) throws MXException, RemoteException {
		if (!sigopGranted(sigOption)) {
			throw new MXAccessException("access", "notauthorized", new String[] { sigOption });
		}
	}

	public void startCheckpoint() throws MXException {
		checkpoint = new HashMap<String, Object>();
		for (MboValue mv : values.values()) {
			checkpoint.put(mv.getName(), mv.getObject());
		}
	}

	public void rollbackToCheckpoint() throws MXException, RemoteException {
		if (checkpoint == null) {
			return;
		}
		for (Map.Entry<String, Object> e : checkpoint.entrySet()) {
			values.get(e.getKey()).set(e.getValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		}
		checkpoint = null;
	}

	/** Sets defaults (MAXATTRIBUTE), the user's site and organisation, and a new unique id. */
	void setNew() throws MXException, RemoteException {
		toBeAdded = true;
		modified = true;
		for (MboValue mv : values.values()) {
			String def = mv.getMboValueInfo().getDefaultValue();
			if (def != null) {
				mv.set(def, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
			}
		}
		String site = getUserInfo() == null ? null : getUserInfo().getInsertSite();
		if (site != null && values.containsKey("SITEID") && values.get("SITEID").isNull()) {
			values.get("SITEID").set(site, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		}
		if (site != null && values.containsKey("ORGID") && values.get("ORGID").isNull()) {
			values.get("ORGID").set(AutoKey.orgOf(site), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		}
		String uid = getUniqueIDName();
		if (uid != null) {
			values.get(uid).set(Long.valueOf(AutoKey.nextId()), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
		}
	}

	/** After the row was written: it is no longer new or changed. */
	void saved() {
		toBeAdded = false;
		modified = false;
		for (MboValue mv : values.values()) {
			mv.clearModified();
		}
	}

	Iterable<MboValue> getValues() {
		return values.values();
	}

	/** Refuses a new or changed row with a required attribute left empty. */
	void checkRequired() throws MXException {
		for (MboValue mv : values.values()) {
			if (mv.isRequired() && mv.getMboValueInfo().isPersistent() && mv.isNull()) {
				throw new MXApplicationException("system", "null", new String[] { mv.getName(), getName() });
			}
		}
	}
}
