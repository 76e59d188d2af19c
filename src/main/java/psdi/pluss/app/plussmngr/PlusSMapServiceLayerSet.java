/*
 * Set of map service layer records. The framework calls getMboInstance to build each row, so every
 * row is a PlusSMapServiceLayer and runs its sigoption create and delete on save.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSMapServiceLayerSet extends MboSet implements
		PlusSMapServiceLayerSetRemote {

	/**
	 * Default constructor.
	 * 
	 * @param msi
	 * @throws RemoteException
	 */
	public PlusSMapServiceLayerSet(MboServerInterface msi)
			throws RemoteException {
		super(msi);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSMapServiceLayer(ms);
	}

}
