/*
 * Remote interface for the query set; it declares no members.
 */
package psdi.pluss.app.signature;

import psdi.app.signature.QuerySetRemote;

public interface PlusSQuerySetRemote extends QuerySetRemote
{

}
