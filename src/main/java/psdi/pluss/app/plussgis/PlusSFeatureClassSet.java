/*
 * MBO set for feature-class records; getMboInstance makes each row a PlusSFeatureClass, so that
 * class's read-only and delete rules apply.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSFeatureClassSet extends MboSet
	implements PlusSFeatureClassSetRemote
{

	public PlusSFeatureClassSet(MboServerInterface ms)
		throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return new PlusSFeatureClass(ms);
	}

	public void init()
		throws MXException, RemoteException
	{
		super.init();
	}
}
