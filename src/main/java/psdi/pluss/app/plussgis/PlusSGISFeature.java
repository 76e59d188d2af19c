/*
 * Mbo for a GIS feature row; it adds nothing beyond what Mbo provides.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGISFeature extends Mbo implements PlusSGISFeatureRemote {
	public PlusSGISFeature(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}
}
