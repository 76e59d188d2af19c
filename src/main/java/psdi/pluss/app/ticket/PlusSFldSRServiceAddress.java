/*
 * Ticket variant of the service-address lookup that keeps the parent's list filter, read-only
 * handling and clearing, and overrides only the key arrays.
 */
package psdi.pluss.app.ticket;

import psdi.mbo.MboValue;
import psdi.pluss.app.plusssrvad.common.PlusSFldServiceAddress;

public class PlusSFldSRServiceAddress extends PlusSFldServiceAddress {

	
	public PlusSFldSRServiceAddress(MboValue mbv) {
		super(mbv);
	}
	
	//SITEID of the service address is mapped to PLUSSADDRESSSITE in addition to the address keys
	
	
	@Override
	protected String[] getSourceKeys() {
      int i=0;
      // One extra slot puts the site pair at index 0 in both arrays, so each address key moves one
      // index later in each and stays paired.
      String[] result=new String[(keys.length+1)];
      result[i++]="SITEID";
      for (String key : keys) {
      	result[i++]=key;
      }
      return result;
  }	
	
	@Override
	protected String[] getTargetKeys() {
      int i=0;
      String[] result=new String[(keys.length+1)];
      result[i++]="PLUSSADDRESSSITE";
      for (String key : keys) {
      	result[i++]="PLUSS"+key;
      }
      return result;
   }	
}
