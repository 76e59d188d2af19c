/*
 * Tests a condition across a list of attribute names on one MboAccessInterface, with
 * short-circuiting "all" and "any" combinators and null-check shortcuts that accept either an
 * Iterable or an array. Predicate is the single-method test; nullAttributePredicate wraps isNull
 * and NegationPredicate inverts another predicate.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;
import java.util.Arrays;

import psdi.mbo.MboAccessInterface;
import psdi.util.MXException;

public class MboUtils {

    /**
     * Shared, stateless predicate that is true when isNull reports no value for the attribute;
     * both anyNull and allNull delegate to it.
     */
    public static final Predicate nullAttributePredicate = new Predicate() {
        public boolean eval(MboAccessInterface mboH, String attr) throws RemoteException, MXException {
            return mboH.isNull(attr);
        }
    };

    public static interface Predicate {
        public boolean eval(MboAccessInterface mboH, String attr) throws RemoteException, MXException;
    }

    /**
     * Being an inner (non-static) class, a NegationPredicate can only be created through an
     * enclosing MboUtils instance.
     */
    @SuppressWarnings("synthetic-access")
    public final class NegationPredicate implements Predicate {
        private final Predicate p;

        public NegationPredicate(Predicate p) {
            this.p = p;
        }
        
        public boolean eval(MboAccessInterface mboH, String attr) throws RemoteException, MXException {
            return !this.p.eval(mboH, attr);
        }
    }

    /**
     * Stops at the first attribute that fails, so later attributes are never evaluated; an empty
     * iterable yields true. Only mboH and attrs are checked for null, not the predicate.
     */
    public static boolean all(Predicate p, MboAccessInterface mboH, Iterable<String> attrs) throws RemoteException, MXException {
        if (mboH == null || attrs == null) throw new IllegalArgumentException();
        
        for (String attr : attrs)
            if (!p.eval(mboH, attr))
                return false;
        return true;
    }

    /**
     * Returns at the first attribute that matches; an empty iterable yields false.
     */
    public static boolean any(Predicate p, MboAccessInterface mboH, Iterable<String> attrs) throws RemoteException, MXException {
        if (mboH == null || attrs == null) throw new IllegalArgumentException();
        
        for (String attr : attrs)
            if (p.eval(mboH, attr))
                return true;
        return false;
    }

    public static boolean anyNull(MboAccessInterface mboH, Iterable<String> attrs) throws RemoteException, MXException {
        return any(nullAttributePredicate, mboH, attrs);
    }

    /**
     * The array is wrapped as a fixed-size list view; a null array throws from Arrays.asList
     * before the IllegalArgumentException check in any is reached.
     */
    public static boolean anyNull(MboAccessInterface mboH, String[] attrs) throws RemoteException, MXException {
        return anyNull(mboH, Arrays.asList(attrs));
    }

    public static boolean allNull(MboAccessInterface mboH, Iterable<String> attrs) throws RemoteException, MXException {
        return all(nullAttributePredicate, mboH, attrs);
    }

    public static boolean allNull(MboAccessInterface mboH, String[] attrs) throws RemoteException, MXException {
        return allNull(mboH, Arrays.asList(attrs));
    }
}
