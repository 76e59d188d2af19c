// Part of the stand-in host: a plain replacement for the asset-management server that loads this plug-in.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field whose value must be a row of another object: the relationship (object and where clause
 * with :attr binds from this row) gives the domain, the key map pairs this row's attributes
 * (targets) with the domain's (sources) by index.
 */
public class MAXTableDomain extends MboValueAdapter {

	private String objectName;
	private String where = "";
	private String listCriteria;
	private String[] targetKeys = new String[0];
	private String[] sourceKeys = new String[0];
	private String errorGroup;
	private String errorKey;

	public MAXTableDomain(MboValue mboValue) {
		super(mboValue);
	}

	public void setRelationship(String objectName, String where) {
		this.objectName = objectName;
		this.where = where == null ? "" : where;
	}

	public void setLookupKeyMapInOrder(String[] targets, String[] sources) {
		this.targetKeys = targets;
		this.sourceKeys = sources;
	}

	public void setListCriteria(String criteria) {
		this.listCriteria = criteria;
	}

	public void setErrorMessage(String group, String key) {
		this.errorGroup = group;
		this.errorKey = key;
	}

	/** The domain rows matching the current value through the key map. */
	public MboSetRemote getMboSet() throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		StringBuilder sql = new StringBuilder(where.trim().length() > 0 ? "(" + where + ")" : "1=1");
		String attr = getMboValue().getName();
		String sourceKey = sourceKey(attr);
		// a domain without the attribute (and no key map for it): the relationship alone gives the domain
		if (MboSetInfo.get(objectName).getAttribute(sourceKey) != null) {
			sql.append(" and ").append(sourceKey).append(" = :").append(attr);
		}
		return domainSet(mbo, sql.toString());
	}

	/** The domain's attribute that the key map pairs with the attribute, or the attribute without a pair. */
	String sourceKey(String attr) {
		for (int i = 0; i < targetKeys.length && i < sourceKeys.length; i++) {
			if (targetKeys[i].equalsIgnoreCase(attr)) {
				return sourceKeys[i];
			}
		}
		return attr;
	}

	/**
	 * The domain set offered to the user: the domain's rows under the list criteria when these are set, else under
	 * the relationship's condition less its terms on the field's own value.
	 */
	public MboSetRemote getList() throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		if (listCriteria != null && listCriteria.trim().length() > 0) {
			return domainSet(mbo, listCriteria);
		}
		List<String> terms = new ArrayList<String>();
		for (String term : where.split("(?i)\\s+and\\s+")) {
			if (term.trim().length() > 0 && !Pattern.compile("(?i):" + getMboValue().getName() + "\\b").matcher(term).find()) {
				terms.add(term);
			}
		}
		return domainSet(mbo, terms.isEmpty() ? "1=1" : String.join(" and ", terms));
	}

	private MboSetRemote domainSet(Mbo mbo, String sql) throws MXException, RemoteException {
		MboSetRemote set = mbo.getMboServer().getMboSet(objectName, mbo.getUserInfo());
		set.setWhere(new SqlFormat(mbo, sql).format());
		set.reset();
		return set;
	}

	/** Passes when the domain holds the current value; else throws the error set for it. */
	@Override
	public void validate() throws MXException, RemoteException {
		if (getMboValue().isNull() || objectName == null) {
			return;
		}
		if (getMboSet().isEmpty()) {
			if (errorGroup != null) {
				throw new MXApplicationException(errorGroup, errorKey);
			}
			throw new MXApplicationException("system", "notvalid",
					new String[] { getMboValue().getName(), getMboValue().getString() });
		}
	}

	/** Copies the mapped attributes from the chosen domain row into this row. */
	public void setValueFromLookup(MboRemote source, long accessModifier) throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		for (int i = 0; i < targetKeys.length && i < sourceKeys.length; i++) {
			mbo.setValue(targetKeys[i], source.getString(sourceKeys[i]), accessModifier);
		}
	}
}
