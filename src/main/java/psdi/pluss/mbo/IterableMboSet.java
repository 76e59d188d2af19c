/*
 * Wraps one iterator so a for-each loop can walk an MboSet; iterator() returns that same object
 * each time, so a later traversal continues where the previous one stopped.
 */
package psdi.pluss.mbo;

import java.util.Iterator;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

public class IterableMboSet implements Iterable<MboRemote> {

	protected Iterator<MboRemote> iter;

	public IterableMboSet(MboSetRemote mboSet) {
		iter = new MboSetIterator(mboSet);
	}
	
	public IterableMboSet(Iterator<MboRemote> iter) {
		this.iter = iter;
	}

	public IterableMboSet(MboSetIterator iter) {
		this.iter = iter.clone();
	}

	@Override
	public Iterator<MboRemote> iterator() {
		return iter;
	}

}
