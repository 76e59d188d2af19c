// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import psdi.security.Profile;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The rows of an object that match the relationship's, the user's and the QBE's where clauses,
 * fetched when first read. New, changed and deleted rows are written when the set's transaction
 * is saved.
 */
public abstract class MboSet implements MboSetRemote, MboConstants {

	private final MboServerInterface server;
	private MboSetInfo info;
	private String name;
	private UserInfo userInfo;
	private Mbo owner;
	private String relationshipWhere = "";
	private String userWhere = "";
	private final Map<String, String> qbe = new LinkedHashMap<String, String>();
	private final Map<String, String> qbeApplied = new LinkedHashMap<String, String>();
	private boolean qbeExact;
	private String orderBy;
	private final List<Mbo> mbos = new ArrayList<Mbo>();
	private final List<Mbo> removed = new ArrayList<Mbo>();
	private boolean fetched;
	private boolean noFetch;
	private boolean readOnly;
	private int current = -1;
	private MboTransaction txn;

	public MboSet(MboServerInterface ms) throws RemoteException {
		this.server = ms;
	}

	protected abstract Mbo getMboInstance(MboSet ms) throws MXException, RemoteException;

	/** Called once the set is created. */
	public void init() throws MXException, RemoteException {
	}

	/** Creates the set of an object from the class MAXOBJECT names (a plain host set when none). */
	public static MboSetRemote create(MboServerInterface server, String objectName, UserInfo userInfo)
			throws MXException, RemoteException {
		MboSetInfo info = MboSetInfo.get(objectName);
		MboSet set;
		String className = info.getClassName();
		if (className == null || className.length() == 0) {
			set = new HostMboSet(server);
		} else {
			try {
				set = (MboSet) Class.forName(className).getConstructor(MboServerInterface.class).newInstance(server);
			} catch (ReflectiveOperationException e) {
				throw new MXSystemException("system", "mbosetclass", new String[] { className }, e);
			}
		}
		set.info = info;
		set.name = info.getObjectName();
		set.userInfo = userInfo;
		set.init();
		return set;
	}

	public String getName() {
		return name;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MboRemote getOwner() {
		return owner;
	}

	public MboServerInterface getMboServer() {
		return server;
	}

	public MboSetInfo getMboSetInfo() {
		return info;
	}

	void setOwner(Mbo owner, String relationshipName, String where) {
		this.owner = owner;
		this.relationshipWhere = where;
	}

	String getRelationshipWhere() {
		return relationshipWhere;
	}

	void setRelationshipWhere(String where) {
		this.relationshipWhere = where;
	}

	public void setWhere(String where) {
		this.userWhere = where == null ? "" : where;
	}

	public String getWhere() {
		return userWhere;
	}

	/** The QBE value for the attribute, taking effect at reset; a later one replaces it. */
	public void setQbe(String attribute, String value) {
		if (value == null || value.length() == 0) {
			qbe.remove(attribute.toUpperCase());
		} else {
			qbe.put(attribute.toUpperCase(), value);
		}
	}

	public void setQbe(String[] attributes, String[] values) {
		for (int i = 0; i < attributes.length; i++) {
			setQbe(attributes[i], values[i]);
		}
	}

	public void setQbeExactMatch(boolean exact) {
		this.qbeExact = exact;
	}

	public void resetQbe() {
		qbe.clear();
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/** The relationship's, the user's and the QBE's where clauses joined by and. */
	public String getCompleteWhere() {
		List<String> parts = new ArrayList<String>();
		if (relationshipWhere != null && relationshipWhere.trim().length() > 0) {
			parts.add("(" + relationshipWhere + ")");
		}
		if (userWhere.trim().length() > 0) {
			parts.add("(" + userWhere + ")");
		}
		for (Map.Entry<String, String> e : qbeApplied.entrySet()) {
			parts.add(qbeClause(e.getKey(), e.getValue()));
		}
		return String.join(" and ", parts);
	}

	/** A QBE value: comma-separated terms, each =x, !=x, <>x, >=x, <=x, >x, <x, ~null~ or a text to find. */
	private String qbeClause(String attribute, String value) {
		MboValueInfo attr = info.getAttribute(attribute);
		String type = attr == null ? "ALN" : attr.getMaxType();
		boolean text = type.equals("ALN") || type.equals("UPPER") || type.equals("LOWER") || type.equals("CLOB");
		List<String> terms = new ArrayList<String>();
		for (String raw : value.split(",")) {
			String t = raw.trim();
			if (t.length() == 0) {
				continue;
			}
			String op = null;
			for (String o : new String[] { "!=", "<>", ">=", "<=", "=", ">", "<" }) {
				if (t.startsWith(o)) {
					op = o.equals("!=") ? "<>" : o;
					t = t.substring(o.length()).trim();
					break;
				}
			}
			if (t.equalsIgnoreCase("~null~")) {
				terms.add(attribute + ("<>".equals(op) ? " is not null" : " is null"));
			} else if (op != null || qbeExact || !text) {
				terms.add(attribute + " " + (op == null ? "=" : op) + " " + literal(t, text, type));
			} else {
				terms.add("upper(" + attribute + ") like " + literal("%" + t.toUpperCase() + "%", true, type));
			}
		}
		return "(" + String.join(" or ", terms) + ")";
	}

	private static String literal(String value, boolean text, String type) {
		if (type.equals("YORN")) {
			return value.equalsIgnoreCase("Y") || value.equals("1") || value.equalsIgnoreCase("true") ? "1" : "0";
		}
		if (!text) {
			try {
				return new java.math.BigDecimal(value).toPlainString();
			} catch (NumberFormatException e) {
				// not a number: compared as text
			}
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/** True while the set holds new, changed or deleted rows. */
	boolean hasChanges() {
		for (Mbo mbo : mbos) {
			if (mbo.toBeAdded() || mbo.isModified() || mbo.toBeDeleted()) {
				return true;
			}
		}
		return !removed.isEmpty();
	}

	/** Drops the fetched rows and unsaved changes; the where clauses and QBE apply at the next read. */
	public void reset() {
		mbos.clear();
		removed.clear();
		fetched = false;
		current = -1;
		qbeApplied.clear();
		qbeApplied.putAll(qbe);
	}

	/** The set's table with its complete where clause. */
	private String fromWhere() {
		String where = getCompleteWhere();
		return " from " + info.getTableName() + (where.length() > 0 ? " where " + where : "");
	}

	private void fetch() throws MXException, RemoteException {
		if (fetched) {
			return;
		}
		fetched = true;
		if (!info.isPersistent() || noFetch) {
			return;
		}
		String sql = "select *" + fromWhere() + (orderBy != null && orderBy.trim().length() > 0 ? " order by " + orderBy : "");
		List<Mbo> loaded = new ArrayList<Mbo>();
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Mbo mbo = getMboInstance(this);
				mbo.load(rs);
				loaded.add(mbo);
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { sql }, e);
		}
		mbos.addAll(loaded);
		for (Mbo mbo : loaded) {
			mbo.init();
		}
	}

	/** The number of rows: those held once fetched, else counted in the database without fetching them. */
	public int count() throws MXException, RemoteException {
		if (fetched || !info.isPersistent() || noFetch) {
			return mbos.size();
		}
		String sql = "select count(*)" + fromWhere();
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { sql }, e);
		}
	}

	public int getSize() throws RemoteException {
		try {
			fetch();
		} catch (MXException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return mbos.size();
	}

	public boolean isEmpty() throws MXException, RemoteException {
		return count() == 0;
	}

	public MboRemote getMbo() {
		return current >= 0 && current < mbos.size() ? mbos.get(current) : null;
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException {
		fetch();
		return index >= 0 && index < mbos.size() ? mbos.get(index) : null;
	}

	public MboRemote moveTo(int index) throws MXException, RemoteException {
		fetch();
		current = Math.max(-1, Math.min(index, mbos.size()));
		return getMbo();
	}

	public MboRemote moveFirst() throws MXException, RemoteException {
		return moveTo(0);
	}

	public MboRemote moveNext() throws MXException, RemoteException {
		return moveTo(current + 1);
	}

	public MboRemote moveLast() throws MXException, RemoteException {
		fetch();
		return moveTo(mbos.size() - 1);
	}

	/** With true, the set reads no rows from the database: it holds only the rows added to it. */
	public void setNoNeedtoFetchFromDB(boolean noNeed) {
		this.noFetch = noNeed;
	}

	/** READONLY makes every row of the set read-only. */
	public void setFlag(long flag, boolean state) {
		if ((flag & READONLY) == READONLY) {
			readOnly = state;
		}
	}

	boolean isReadOnly() {
		return readOnly;
	}

	public MboRemote fetchNext() throws MXException, RemoteException {
		return moveNext();
	}

	public int getCurrentPosition() {
		return current;
	}

	/** The row of this unique id: from the set, else read and added to it. */
	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException {
		fetch();
		String uid = info.getUniqueIDName();
		for (Mbo mbo : mbos) {
			if (mbo.getLong(uid) == id) {
				return mbo;
			}
		}
		String sql = "select * from " + info.getTableName() + " where " + uid + " = ?";
		try (PreparedStatement ps = server.getDBConnection(null).prepareStatement(sql)) {
			ps.setLong(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Mbo mbo = getMboInstance(this);
				mbo.load(rs);
				mbos.add(mbo);
				mbo.init();
				return mbo;
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new String[] { sql }, e);
		}
	}

	/** A row of the set's object that is in no set and is never saved. */
	public MboRemote getZombie() throws RemoteException {
		try {
			Mbo zombie = getMboInstance(this);
			zombie.setZombie(true);
			return zombie;
		} catch (MXException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String getString(String attribute) throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo == null ? "" : mbo.getString(attribute);
	}

	public int getInt(String attribute) throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		return mbo == null ? 0 : mbo.getInt(attribute);
	}

	public void setValue(String attribute, String value) throws MXException, RemoteException {
		MboRemote mbo = getMbo();
		if (mbo != null) {
			mbo.setValue(attribute, value);
		}
	}

	public MboRemote add() throws MXException, RemoteException {
		return add(0L);
	}

	/** A new first row with defaults and a new unique id; then its add(). */
	public MboRemote add(long accessModifier) throws MXException, RemoteException {
		return addAt(0);
	}

	public MboRemote addAtEnd() throws MXException, RemoteException {
		return addAtEnd(0L);
	}

	public MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException {
		fetch();
		return addAt(mbos.size());
	}

	private MboRemote addAt(int index) throws MXException, RemoteException {
		fetch();
		Mbo mbo = getMboInstance(this);
		mbos.add(index, mbo);
		current = index;
		mbo.setNew();
		mbo.add();
		mbo.init();
		return mbo;
	}

	public void deleteAll() throws MXException, RemoteException {
		deleteAll(0L);
	}

	public void deleteAll(long accessModifier) throws MXException, RemoteException {
		fetch();
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			mbo.delete(accessModifier);
		}
	}

	public void undeleteAll() throws MXException, RemoteException {
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			mbo.undelete();
		}
	}

	public void deleteAndRemove(MboRemote mbo) throws MXException, RemoteException {
		mbo.delete();
		mbos.remove(mbo);
		if (!mbo.toBeAdded()) {
			removed.add((Mbo) mbo);
		}
		current = Math.min(current, mbos.size() - 1);
	}

	/** Takes the row out of the set; a row marked for deletion is still deleted at save. */
	public void remove(int index) throws MXException, RemoteException {
		Mbo mbo = mbos.remove(index);
		if (mbo.toBeDeleted() && !mbo.toBeAdded()) {
			removed.add(mbo);
		}
		current = Math.min(current, mbos.size() - 1);
	}

	public void remove(MboRemote mbo) throws MXException, RemoteException {
		int index = mbos.indexOf(mbo);
		if (index >= 0) {
			remove(index);
		}
	}

	/** Empties the set without reading it again until reset. */
	public void clear() {
		mbos.clear();
		removed.clear();
		fetched = true;
		current = -1;
	}

	public void close() {
		reset();
	}

	public Vector getSelection() {
		Vector<MboRemote> selection = new Vector<MboRemote>();
		for (Mbo mbo : mbos) {
			if (mbo.isSelected()) {
				selection.add(mbo);
			}
		}
		return selection;
	}

	public void select(int index) throws MXException, RemoteException {
		Mbo mbo = (Mbo) getMbo(index);
		if (mbo != null) {
			mbo.setSelected(true);
		}
	}

	/** The profile of the set's user. */
	public Profile getProfile() {
		return new Profile(userInfo);
	}

	public void selectAll() throws MXException, RemoteException {
		fetch();
		for (Mbo mbo : mbos) {
			mbo.setSelected(true);
		}
	}

	public void unselectAll() {
		for (Mbo mbo : mbos) {
			mbo.setSelected(false);
		}
	}

	/** Joins the set to the transaction (a new one of its own for null); saving it saves all its sets. */
	public void setMXTransaction(MXTransaction transaction) {
		if (transaction == null) {
			txn = null;
			getMXTransaction();
		} else {
			((MboTransaction) transaction).add(this);
		}
	}

	/** The set's transaction: a related set's is its owner's; any other set gets one of its own. */
	public MXTransaction getMXTransaction() {
		if (txn == null && owner != null) {
			txn = (MboTransaction) owner.getMXTransaction();
		} else if (txn == null) {
			new MboTransaction(server).add(this);
		}
		return txn;
	}

	void setTransaction(MboTransaction transaction) {
		this.txn = transaction;
	}

	public void save() throws MXException, RemoteException {
		save(0L);
	}

	/** Saves every set of this set's transaction and commits. */
	public void save(long flags) throws MXException, RemoteException {
		getMXTransaction().save();
	}

	public void commit() throws MXException, RemoteException {
		save();
	}

	/** Runs appValidate on the new and changed rows of this set and of the sets related to them. */
	public void validate() throws MXException, RemoteException {
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			if (txn.checked.add(mbo)) {
				if (!mbo.toBeDeleted() && (mbo.toBeAdded() || mbo.isModified()) && !mbo.isZombie()) {
					mbo.appValidate();
				}
				for (MboSet child : mbo.getRelatedSets()) {
					child.txn = txn;
					child.validate();
				}
			}
		}
	}

	/** Writes this set's new, changed and deleted rows, then those of the sets related to them, on the transaction's connection. */
	public void saveMbos() throws MXException, RemoteException {
		List<Mbo> rows = new ArrayList<Mbo>(removed);
		rows.addAll(mbos);
		for (Mbo mbo : rows) {
			if (txn.written.add(mbo)) {
				try {
					writeRow(txn.connection, mbo);
				} catch (SQLException e) {
					throw new MXSystemException("system", "sql", new String[] { e.getMessage() }, e);
				}
				for (MboSet child : mbo.getRelatedSets()) {
					child.txn = txn;
					child.saveMbos();
				}
			}
		}
	}

	private void writeRow(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
		if (!info.isPersistent() || mbo.isZombie()) {
			return;
		}
		if (mbo.toBeDeleted()) {
			if (!mbo.toBeAdded()) {
				mbo.save();
				deleteMbo(con, mbo);
			}
		} else if (mbo.toBeAdded()) {
			mbo.save();
			mbo.checkRequired();
			insertMbo(con, mbo);
		} else if (mbo.isModified()) {
			mbo.save();
			mbo.checkRequired();
			updateMbo(con, mbo);
		}
	}

	/** After the commit: deleted rows leave the set, the others are no longer new or changed. */
	void saved(Set<MboSet> done) {
		if (!done.add(this)) {
			return;
		}
		removed.clear();
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			if (mbo.toBeDeleted()) {
				mbos.remove(mbo);
			} else {
				mbo.saved();
			}
			for (MboSet child : mbo.getRelatedSets()) {
				child.saved(done);
			}
		}
		current = Math.min(current, mbos.size() - 1);
	}

	private List<MboValue> columns(Mbo mbo) {
		List<MboValue> cols = new ArrayList<MboValue>();
		for (MboValue mv : mbo.getValues()) {
			if (mv.getMboValueInfo().isPersistent()) {
				cols.add(mv);
			}
		}
		return cols;
	}

	/** Inserts the row with its values as parameters. */
	protected void insertMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
		List<MboValue> cols = columns(mbo);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (MboValue mv : cols) {
			names.append(names.length() > 0 ? ", " : "").append(mv.getName());
			marks.append(marks.length() > 0 ? ", " : "").append('?');
		}
		try (PreparedStatement ps = con.prepareStatement("insert into " + info.getTableName() + " (" + names + ") values (" + marks + ")")) {
			for (int i = 0; i < cols.size(); i++) {
				ps.setObject(i + 1, cols.get(i).toDatabase());
			}
			ps.executeUpdate();
		}
	}

	/** Updates the row's columns, found by its unique id (else its primary key), with its values as parameters. */
	protected void updateMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
		String uid = info.getRowKeyName();
		List<MboValue> cols = columns(mbo);
		StringBuilder sets = new StringBuilder();
		for (MboValue mv : cols) {
			sets.append(sets.length() > 0 ? ", " : "").append(mv.getName()).append(" = ?");
		}
		try (PreparedStatement ps = con.prepareStatement("update " + info.getTableName() + " set " + sets + " where " + uid + " = ?")) {
			for (int i = 0; i < cols.size(); i++) {
				ps.setObject(i + 1, cols.get(i).toDatabase());
			}
			ps.setObject(cols.size() + 1, mbo.getMboValue(uid).toDatabase());
			ps.executeUpdate();
		}
	}

	private void deleteMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
		try (PreparedStatement ps = con.prepareStatement("delete from " + info.getTableName() + " where " + info.getRowKeyName() + " = ?")) {
			ps.setObject(1, mbo.getMboValue(info.getRowKeyName()).toDatabase());
			ps.executeUpdate();
		}
	}

	/** The set of a host object without a class of its own. */
	static class HostMboSet extends MboSet {

		HostMboSet(MboServerInterface ms) throws RemoteException {
			super(ms);
		}

		@Override
		protected Mbo getMboInstance(MboSet ms) throws RemoteException {
			return new HostMbo(ms);
		}
	}

	static class HostMbo extends Mbo {

		HostMbo(MboSet ms) throws RemoteException {
			super(ms);
		}
	}

	/** The sets joined in one transaction; saving writes them all on one connection, then commits. */
	static class MboTransaction implements MXTransaction {

		private final MboServerInterface server;
		private final List<MboSet> sets = new ArrayList<MboSet>();
		private final Set<Mbo> checked = Collections.newSetFromMap(new IdentityHashMap<Mbo, Boolean>());
		private final Set<Mbo> written = Collections.newSetFromMap(new IdentityHashMap<Mbo, Boolean>());
		private Connection connection;

		MboTransaction(MboServerInterface server) {
			this.server = server;
		}

		public void add(Object mboSet) {
			MboSet set = (MboSet) mboSet;
			if (!sets.contains(set)) {
				sets.add(set);
			}
			set.setTransaction(this);
		}

		public void save() throws MXException, RemoteException {
			connection = server.getDBConnection(null);
			checked.clear();
			written.clear();
			try {
				for (int i = 0; i < sets.size(); i++) {
					sets.get(i).validate();
				}
				// sets that join while rows are written (from a row's save) are written too
				for (int i = 0; i < sets.size(); i++) {
					sets.get(i).saveMbos();
				}
				connection.commit();
			} catch (SQLException e) {
				rollback(connection);
				throw new MXSystemException("system", "sql", new String[] { e.getMessage() }, e);
			} catch (MXException e) {
				rollback(connection);
				throw e;
			} catch (RuntimeException e) {
				rollback(connection);
				throw e;
			}
			Set<MboSet> savedSets = Collections.newSetFromMap(new IdentityHashMap<MboSet, Boolean>());
			for (MboSet set : sets) {
				set.saved(savedSets);
			}
		}

		private static void rollback(Connection con) {
			try {
				con.rollback();
			} catch (SQLException e) {
				// the save already failed; its error is the one reported
			}
		}
	}
}
