/*
 * Query set whose records are created as PlusSQuery instances, so the extended save validation
 * applies to each query this set creates.
 */
package psdi.pluss.app.signature;

import java.rmi.RemoteException;

import psdi.app.signature.QuerySet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusSQuerySet extends QuerySet implements PlusSQuerySetRemote
{

	public PlusSQuerySet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}


	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusSQuery(ms);
	}

}
