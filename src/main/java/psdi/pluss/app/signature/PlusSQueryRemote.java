/*
 * Remote interface for the query record; it adds no members.
 */
package psdi.pluss.app.signature;

import psdi.app.signature.QueryRemote;

public interface PlusSQueryRemote extends QueryRemote
{

}
