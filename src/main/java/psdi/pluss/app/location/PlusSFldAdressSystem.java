package psdi.pluss.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Keeps at most one system per site flagged as the address system; setting the flag on one resets
 * it on the other.
 */
public class PlusSFldAdressSystem extends MboValueAdapter {

	public PlusSFldAdressSystem(MboValue mbv) {
		super(mbv);
	}
	
	/**
	 * The validations that need to be done on address system
	 */
	@Override
	public void validate() throws MXException, RemoteException {
		MboValue value = getMboValue();
		// A null value passes without checks.
		if(value.isNull())
		{
			return;
		}
		boolean prevPrimary = false;

		try
		{
			// A new record has no previous value; the exception is swallowed and prevPrimary stays
			// false.
			prevPrimary = getMboValue().getPreviousValue().asBoolean();
		}
		catch(Exception e)
		{
			//ignore. means there was no previous value. newly added record.
		}

		
		if(value.getBoolean())
		{
			//If the current system is set as primary, look for another primary system in the site.
			//if found, it is reset so that it is no longer primary
			if(!getMboValue("network").isNull() && getMboValue("network").getBoolean())
			{
				throw new MXApplicationException("plusslocation", "addressisnetwork"); 
			}
			
			MboRemote currentDefault = getCurrentPrimarySystemInSite(value.getMbo());
			if(currentDefault != null) 
			{
				// The old primary joins this record's transaction, so its reset is saved together
				// with this change.
				currentDefault.getThisMboSet().setMXTransaction(value.getMbo().getMXTransaction());
				currentDefault.setValue("plussaddress", false, MboConstants.NOVALIDATION | MboConstants.NOACCESSCHECK);
			}
		}
		else
		{
			// Once set, the flag can only move to another system; clearing it directly throws.
			if(prevPrimary) //cant reset the value to false.
				throw new MXApplicationException("plusslocation", "cannotremoveaddresssystem"); 
		}
		
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
	}
	
	/**
	 * retrieves another "primary" system in the site of the given system
	 * @param system
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	private MboRemote getCurrentPrimarySystemInSite(MboRemote system) throws MXException, RemoteException
	{
		UserInfo ui = system.getUserInfo();
		String siteId = system.getString("SITEID");
		MboSetRemote systemSet = system.getThisMboSet();
		MboRemote locSystem = null;
		for(int i=0;i<systemSet.count();i++) 
		{
			locSystem = systemSet.getMbo(i); //all the systems for this site
			if(locSystem.getString("SITEID").equalsIgnoreCase(siteId)) //find only those that are for current site
			{
				if(locSystem.getBoolean("plussaddress") && !locSystem.getString("SYSTEMID").equalsIgnoreCase(system.getString("SYSTEMID"))) //if the system is default, then it shold be returned
				{
					return locSystem;
				}
			}
		}
		MXServer mxServer = MXServer.getMXServer();
        MboSetRemote allSystemsSet = mxServer.getMboSet("LOCSYSTEM", ui); 
        for (int i = 0; i < allSystemsSet.count(); i++) {
           locSystem = allSystemsSet.getMbo(i); 
           if(locSystem.getString("SITEID").equalsIgnoreCase(siteId)) //find only those that are for current site
           {
        	   if(locSystem.getBoolean("plussaddress") && !locSystem.getString("SYSTEMID").equalsIgnoreCase(system.getString("SYSTEMID"))) //if the system is default, then it should be returned
        	   {
        		   return locSystem;
        	   }
           }
        }
        return null;
	}

}
