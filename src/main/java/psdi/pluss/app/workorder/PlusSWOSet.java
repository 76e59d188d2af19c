package psdi.pluss.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WOSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

@SuppressWarnings("serial")
public class PlusSWOSet extends WOSet implements PlusSWOSetRemote {

	public PlusSWOSet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
	}
	
	/**
	 * Every record from this set is a PlusSWO, which the field classes rely on when casting to
	 * PlusSWORemote.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusSWO(ms);
	}
	
	/**
	 * Saves the records of this set; delegates to the parent implementation.
	 */
	public void saveMbos() throws MXException, RemoteException
	{
		super.saveMbos();
	}
	
	/**
	 * Validates the records of this set; delegates to the parent implementation.
	 */
	public void validate() throws MXException, RemoteException
	{
		super.validate();
	}
	
	
	
}
