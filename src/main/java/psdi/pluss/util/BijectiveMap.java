package psdi.pluss.util;

import java.util.Map;

/**
 * A Map whose keys and values pair one to one, so either side can be looked up from the other.
 */
public interface BijectiveMap<A, B> extends Map<A, B>
{
    /**
     * Create a biyection between A and B
     */
    void associate(A left, B right);
 
 
    /**
     * Return right, if the biyection exists
     */
    B leftToRight(A left);
 
 
    /**
     * Return left, if the biyection exists
     */
    A rightToLeft(B right);
}
