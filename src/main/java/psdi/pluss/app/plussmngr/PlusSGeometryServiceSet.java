/*
 * Set of geometry service records; each row it creates is a PlusSGeometryService, so new rows
 * inherit MAPNAME from their owner.
 */
package psdi.pluss.app.plussmngr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSGeometryServiceSet extends MboSet implements PlusSGeometryServiceSetRemote {

	public PlusSGeometryServiceSet(MboServerInterface msi) throws RemoteException {
		super(msi);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSGeometryService(ms);
	}
}
