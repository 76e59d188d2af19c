/*
 * Remote type for the work order set, adding no members.
 */
package psdi.pluss.app.workorder;

import psdi.app.workorder.WOSetRemote;

@SuppressWarnings("serial")
public interface PlusSWOSetRemote extends WOSetRemote {

}
