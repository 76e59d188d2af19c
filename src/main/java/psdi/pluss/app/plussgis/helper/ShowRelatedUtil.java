/*
 * For each record reached from owner through each named relationship, collects its linked GIS
 * record and skips records without one. The returned set holds each GIS record once, as judged by
 * its equality.
 */
package psdi.pluss.app.plussgis.helper;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.pluss.mbo.IterableMboSet;
import psdi.util.MXException;

public class ShowRelatedUtil {

	public static Set<MboRemote> search(MboRemote owner, String ...fromRelationships) throws RemoteException, MXException {
		Set<MboRemote> ret = new HashSet<MboRemote>();
		
		for (String relationship : fromRelationships) {
			for (MboRemote mbo: new IterableMboSet(owner.getMboSet(relationship))) {
				MboRemote gisMbo = LinkUtil.getLinkedGISMbo(mbo);
				if (gisMbo != null) {
					ret.add(gisMbo);
				}
			}	
		}
		
		return ret;
	}
	

}
