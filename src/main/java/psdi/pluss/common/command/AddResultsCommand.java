/*
 * Builds an "addResults" operation that carries a results label and a list of attribute queries
 * against GIS layers. Each Query, obtained from createQuery, collects the layer identity, the
 * attribute names to match and rows of values. On serialization each row turns into a
 * parenthesized AND clause, and the rows are joined with OR. Queries are emitted in the order they
 * were created. getParamMethods returns no names, since toJson builds the JSON directly.
 */
package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.LinkedList;
import java.util.List;

import psdi.pluss.webclient.beans.common.JSUtil;

public class AddResultsCommand extends FacesCommand {

	/**
	 * An inner, non-static class, so each Query belongs to an enclosing AddResultsCommand
	 * instance.
	 */
	public class Query {
		private String layerUrl;
		private String serviceId;
		private String layerId;
		private String[] gisAttrs;
		private String[] outputFields;
		/**
		 * No row may be longer than gisAttrs, since toJSON pairs value[i] with gisAttrs[i].
		 */
		private List<String[]> values;
		private String oidAttr;

		{
			this.values = new LinkedList<String[]>();
			// Key attribute that toJSON appends to outputFields, unless it is replaced through
			// setOidAttr.
			oidAttr = "OBJECTID";
		}

		public String getLayerUrl() {
			return layerUrl;
		}
		public void setLayerUrl(String layerUrl) {
			this.layerUrl = layerUrl;
		}
		public String getServiceId() {
			return serviceId;
		}
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}
		public String getLayerId() {
			return layerId;
		}
		public void setLayerId(String layerId) {
			this.layerId = layerId;
		}
		public String[] getGisAttrs() {
			return gisAttrs;
		}
		public void setGisAttrs(String[] gisAttrs) {
			this.gisAttrs = gisAttrs;
		}
		public String[] getOutputFields() {
			return outputFields;
		}
		public void setOutputFields(String[] outputFields) {
			this.outputFields = outputFields;
		}
		public List<String[]> getValues() {
			return values;
		}
		public void addValue(String[] value) {
			this.values.add(value);
		}
		public String getOidAttr() {
			return oidAttr;
		}
		public void setOidAttr(String oidAttr) {
			this.oidAttr = oidAttr;
		}

		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			json.put("layerUrl", this.layerUrl);
			json.put("serviceId", this.serviceId);
			json.put("layerId", this.layerId);
			JSONArray outputFs = JSUtil.toJSONArray(this.outputFields);
			// The key attribute is always requested as an output field, after the configured ones.
			outputFs.add(this.getOidAttr());
			json.put("outputFields", outputFs);

			// each value row becomes an AND group, rows are joined with OR
			StringBuilder queryB = new StringBuilder();
			boolean firstV = true;
			for (String[] value : values) {
				if (!firstV) {
					queryB.append(" OR ");
				}
				firstV = false;

				queryB.append("(");
				boolean firstA = true;
				for (int i = 0; i < value.length; i++) {
					if (!firstA) {
						queryB.append(" AND ");
					}
					firstA = false;
					queryB.append(gisAttrs[i]);
					// Single quotes are doubled before quoting, and a null entry becomes the text
					// null. Example: gisAttrs {ASSETNUM, SITEID} with rows {A1, BED} and {O'K, X}
					// gives (ASSETNUM = 'A1' AND SITEID = 'BED') OR (ASSETNUM = 'O''K' AND SITEID
					// = 'X'); with no rows the query is empty.
					queryB.append(" = ").append("'").append(String.valueOf(value[i]).replace("'", "''")).append("'");
				}
				queryB.append(")");
			}
			json.put("query", queryB.toString());

			return json;
		}
	}

	public AddResultsCommand() { }
	public AddResultsCommand(String resultsLabel) {
		this.resultsLabel = resultsLabel;
	}

	protected String resultsLabel;	

	protected List<Query> queries;

	{
		// Set in an initializer so both constructors start with an empty list.
		this.queries = new LinkedList<Query>();
	}

	public Query createQuery() {
		Query q = new Query();
		queries.add(q);
		return q;
	}

	/*
	 * (non-Javadoc)
	 * @see psdi.pluss.common.command.FacesCommand#getParamMethods()
	 */
	@Override
	public String[] getParamMethods() {
		return new String[] {};
	}

	/*
	 * JSON REPRESENTATION
	 */
	@Override
	public JSONObject toJson() {
		JSONArray queriesJ = new JSONArray(queries.size());
		for (Query q : queries) {
			queriesJ.add(q.toJSON());
		}
		JSONObject paramsJ = new JSONObject();
		paramsJ.put("resultsLabel", this.getResultsLabel());
		paramsJ.put("queries", queriesJ);
		JSONObject json = new JSONObject();
		json.put("operation","addResults");
		json.put("params", paramsJ);
		return json;
	}

	/*
	 * BEAN CODE
	 */
	public void addQuery(String resultsName) {
		Query q = new Query();
		queries.add(q);
	}

	public String getResultsLabel() {
		return resultsLabel;
	}

	public void setResultsLabel(String resultsLabel) {
		this.resultsLabel = resultsLabel;
	}
}
