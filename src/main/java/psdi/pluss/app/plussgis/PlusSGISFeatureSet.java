/*
 * Mbo set whose getMboInstance creates a PlusSGISFeature for each row, so every row in this set
 * carries that class and its remote interface.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGISFeatureSet extends MboSet implements PlusSGISFeatureSetRemote {

	public PlusSGISFeatureSet(MboServerInterface msi) throws RemoteException, MXException {
		super(msi);
	}
	
	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSGISFeature(ms);
	}

}
