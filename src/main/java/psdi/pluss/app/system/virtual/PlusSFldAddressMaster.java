/*
 * Field listener that keeps PLUSSSTRADDRDETAIL in line with the address master setting: any value
 * other than MAXIMO forces NODETAIL and makes the field read-only, and MAXIMO unlocks it.
 */
package psdi.pluss.app.system.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

public class PlusSFldAddressMaster extends MboValueAdapter
{
	public PlusSFldAddressMaster(MboValue mbv) throws MXException
	{
        super(mbv);
    }
	
	@Override
	public void action() throws MXException, RemoteException
	{
		// The match is case-sensitive, so "maximo" counts as external.
		if (!getMboValue().getString().equals("MAXIMO")) //Address master is external
		{
			getMboValue().getMbo().setValue("PLUSSSTRADDRDETAIL", "NODETAIL", MboConstants.NOACCESSCHECK);
			getMboValue().getMbo().setFieldFlag("PLUSSSTRADDRDETAIL", MboConstants.READONLY, true);
		}
		else
		{
			getMboValue().getMbo().setFieldFlag("PLUSSSTRADDRDETAIL", MboConstants.READONLY, false);
		}
	}
	
	/**
	 * Reads the PLUSSADDRMASTER system variable instead of this field; any exception, such as a
	 * null value, is swallowed and the field stays editable.
	 */
	public void init()
	{
		try {
			MaxVarServiceRemote mxvar = (MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS");
			if (!mxvar.getString("PLUSSADDRMASTER", null).equals("MAXIMO")) //Address master is external
			{
				getMboValue().getMbo().setFieldFlag("PLUSSSTRADDRDETAIL", MboConstants.READONLY, true);
			} 
		} catch (Exception e) {
		}
	}
}
