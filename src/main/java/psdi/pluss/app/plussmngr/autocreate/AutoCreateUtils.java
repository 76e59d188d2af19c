/*
 * Sets up a lookup on a table domain. The lookup lists the text-type attributes of the object
 * named in a record field, minus the attributes already used in the GIS relationship column
 * mapping for that object. enableField first fixes the relationship and key mapping. It then reads
 * the mapping through LinkUtil, builds a SQL where clause from it, and installs the clause as the
 * list criteria.
 */
package psdi.pluss.app.plussmngr.autocreate;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import psdi.mbo.MAXTableDomain;
import psdi.pluss.app.plussgis.helper.LinkUtil;
import psdi.pluss.util.SpatialLogger;
import psdi.util.MXException;

public class AutoCreateUtils {

	public static void enableField(
			MAXTableDomain tableDomain, String attachToObj,
			String labelAttribute, String fieldName) {
		// With an always-true relationship, the list is limited only by the criteria set at the
		// end.
		tableDomain.setRelationship("MAXATTRIBUTE", "1=1");
		// Picking a row copies its ATTRIBUTENAME into labelAttribute.
		tableDomain.setLookupKeyMapInOrder(new String[] { labelAttribute },
				new String[] { "ATTRIBUTENAME" });

		// Starts empty, so a failed lookup below still leaves a usable collection and the list is
		// just not filtered.
		Collection<String> mappingFields = new ArrayList<>();
		try {
			mappingFields = LinkUtil.extractColumnMapping(
					LinkUtil.getGISRelationshipWhereClause(attachToObj,
							tableDomain.getMboValue(fieldName).getString(),
							tableDomain.getMboSet().getUserInfo()))
					.values();
		} catch (RemoteException e) {
			// The failure is only logged, and the list is still built without the exclusion
			// clause.
			SpatialLogger.getLogger().error(
					"Failed to get linkable fields for creating "
							+ tableDomain + " list.", e);
		} catch (MXException e) {
			SpatialLogger.getLogger().error(
					"Failed to get linkable fields for creating "
							+ tableDomain + " list.", e);
		}
		StringBuilder listCriteria = new StringBuilder();
		// ":fieldName" is bound from the current record, e.g. fieldName OBJNAME gives "(:OBJNAME =
		// OBJECTNAME AND MAXTYPE IN (...))".
		listCriteria
				.append("(:")
				.append(fieldName)
				.append(
						" = OBJECTNAME AND MAXTYPE IN ('ALN','LONGALN','UPPER','LOWER'))");
		// Skipped when nothing is mapped, since "NOT IN ()" is not valid SQL.
		if (mappingFields.size() > 0) {
			StringBuilder notInLinkable = new StringBuilder();
			notInLinkable.append(" AND (ATTRIBUTENAME NOT IN (");
			Iterator<String> it = mappingFields.iterator();
			while (it.hasNext()) {
				String attr = it.next();
				notInLinkable.append("'");
				notInLinkable.append(attr.toUpperCase());
				notInLinkable.append("',");
			}
			// Drops the trailing comma, e.g. mapped names a and b give " AND (ATTRIBUTENAME NOT IN
			// ('A','B'))".
			notInLinkable.setLength(notInLinkable.length() - 1);
			notInLinkable.append("))");
			listCriteria.append(notInLinkable.toString());
		}
		tableDomain.setListCriteria(listCriteria.toString());
	}

}
