package psdi.pluss.app.signature;

import java.rmi.RemoteException;

import psdi.app.signature.Query;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Query that adds a save check for the PLUSSGISAD application only.
 */
public class PlusSQuery extends Query implements PlusSQueryRemote
{

	public PlusSQuery(MboSet ms) throws MXException, RemoteException {
		super(ms);		
	}
	
	@Override
	public void appValidate() throws MXException, RemoteException 
	{
		super.appValidate();
		// The app name is compared without regard to case. A layer id of -1 counts as not linked.
		if ("PLUSSGISAD".equalsIgnoreCase(getString("app"))) {
			//check has the link been made successfully
			if ((getLong("PLUSSLAYERID")== -1) ||
				isNull("PLUSSSERVOBJ") || //The name of the GIS server is not available
				isNull("PLUSSMAPNAME")) //The name of the map collection is not available
			{
				throw new MXApplicationException("plussgis", "invalidqueryonsave");
			}
		}
	}

}
