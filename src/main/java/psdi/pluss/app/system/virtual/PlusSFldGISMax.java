/*
 * Checks that the GIS maximum is an integer from 1 to 5000.
 */
package psdi.pluss.app.system.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusSFldGISMax extends MboValueAdapter {

	public PlusSFldGISMax(MboValue mbv) throws MXException {
		super(mbv);
	}
	
	public void validate() throws MXException,RemoteException
	{		
		Integer gismax = null;
		try {
			gismax = this.getMboValue().getInt();
		} catch (MXApplicationException e) {
			// A type error becomes a specific non-numeric message; any other error is rethrown
			// unchanged.
			if (e.getErrorKey().equalsIgnoreCase("invalidtype")) 
			{
				throw new MXApplicationException("system", "pluss_non_numeric_gismax");
			}
			throw e;
		}
		// Bounds are inclusive: 1 and 5000 pass, 0 and 5001 fail.
		if (gismax < 1 || gismax > 5000) {
			throw new MXApplicationException("system", "pluss_invalid_gismax");
		}
	}
	
}
