/*
 * Remote type for the service request set, adding no members.
 */
package psdi.pluss.app.ticket;

import psdi.app.ticket.SRSetRemote;

public interface PlusSSRSetRemote extends SRSetRemote {

}
