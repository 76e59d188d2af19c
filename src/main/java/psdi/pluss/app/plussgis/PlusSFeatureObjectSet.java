/*
 * MBO set for feature-object records; getMboInstance makes each row a PlusSFeatureObject, so saves
 * and deletes keep its security options in step.
 */
package psdi.pluss.app.plussgis;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSFeatureObjectSet extends MboSet
	implements PlusSFeatureObjectSetRemote
{

	public PlusSFeatureObjectSet(MboServerInterface ms)
		throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return new PlusSFeatureObject(ms);
	}

	public void init()
		throws MXException, RemoteException
	{
		super.init();
	}
}
