/*
 * Map resource layer record that adds nothing to the base record class.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusSMapResourceLayer extends Mbo implements PlusSMapResourceLayerRemote {

	public PlusSMapResourceLayer(MboSet ms) throws RemoteException {
		super(ms);
	}
}
