package psdi.pluss.mbo;

import java.util.Iterator;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.pluss.util.SpatialLogger;

public class MboSetIterator implements Iterator<MboRemote>, Cloneable{

	protected MboSetRemote mboSet;
	protected int pos = 0;
	/**
	 * Removal is allowed only right after a next that returned an mbo. hasNext also clears it.
	 */
	protected boolean illegal = true;
	
	public MboSetIterator(MboSetRemote mboSet) {
		this.mboSet = mboSet;
	}
	
	@Override
	public boolean hasNext() {
		illegal = true;
		try {
			return (mboSet.getMbo(pos) !=null);
		} catch (Exception e) {
			// Errors are logged and thrown on, so a failed read does not look like the end of the set.
			SpatialLogger.getLogger().error(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public MboRemote next() {
		try {
			MboRemote mbo = mboSet.getMbo(pos);
			pos ++;
			if (mbo != null)
				illegal = false;
			return mbo;
		} catch (Exception e) {
			SpatialLogger.getLogger().error(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void remove() {
		if (illegal)
			throw new IllegalStateException();
		illegal = true;
		try {
			// Removes the mbo last returned, at pos - 1, then moves pos back to that index.
			mboSet.remove(pos - 1);
			pos --;
		} catch (Exception e) {
			SpatialLogger.getLogger().error(e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public MboSetIterator clone() {
		try {
			return (MboSetIterator)super.clone();
		} catch (CloneNotSupportedException e) {
			SpatialLogger.getLogger().error(e);
		}
		return null;
	}
}
