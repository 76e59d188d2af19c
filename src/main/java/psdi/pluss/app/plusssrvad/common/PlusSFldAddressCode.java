/*
 * Table domain for an address code field; only on a zombie record does it bind
 * PLUSSSERVICEADDRESS, with an empty clause.
 */
package psdi.pluss.app.plusssrvad.common;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusSFldAddressCode extends MAXTableDomain
{

	public PlusSFldAddressCode(MboValue mbv) throws MXException
	{
		super(mbv);
		if (mbv.getMbo().isZombie())
		{
			setRelationship("PLUSSSERVICEADDRESS","");
		}
	}

}
