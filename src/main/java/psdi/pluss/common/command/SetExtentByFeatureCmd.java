/*
 * Carries a feature class and a query, which the base reflective toJson sends as params
 * FeatureClass and Query, with unset values as empty strings.
 */
package psdi.pluss.common.command;

/**
 * Sets the extent of the map to a single feature
 */
public class SetExtentByFeatureCmd extends FacesCommand {

	private String featureClass;
	private String query;
	
	public String getFeatureClass() {
		return featureClass;
	}
	public void setFeatureClass(String featureClass) {
		this.featureClass = featureClass;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String[] getParamMethods() {
		return new String[] {"getFeatureClass", "getQuery" };
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines both fields in the usual 31-based way, with null counting as 0; when both are
		// null the result is 31 * (31 * 1) = 961.
		int result = 1;
		result = prime * result
				+ ((featureClass == null) ? 0 : featureClass.hashCode());
		result = prime * result + ((query == null) ? 0 : query.hashCode());
		return result;
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a SetExtentByFeatureCmd,
		// which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		SetExtentByFeatureCmd other = (SetExtentByFeatureCmd) obj;
		if (featureClass == null) {
			if (other.featureClass != null)
				return false;
		} else if (!featureClass.equals(other.featureClass))
			return false;
		if (query == null) {
			if (other.query != null)
				return false;
		} else if (!query.equals(other.query))
			return false;
		return true;
	}
}
