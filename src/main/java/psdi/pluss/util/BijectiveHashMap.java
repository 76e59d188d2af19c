/*
 * Map that keeps a one-to-one pairing by holding two insertion-ordered maps, left to right and
 * right to left, and updating both on each associate and remove. put, putAll and associate all go
 * through associate, which drops stale pairs on either side before storing; the Map read methods
 * use the left-to-right map only.
 */
package psdi.pluss.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BijectiveHashMap<A, B> implements BijectiveMap<A, B>, Serializable
{
    private Map<A, B> leftToRight;
    private Map<B, A> rightToLeft;
    /**
     * Old right value from the latest associate; put reads it as its return value and then clears
     * it.
     */
    private B lastRight;
    
    public BijectiveHashMap()
    {
        leftToRight = new LinkedHashMap<A, B>(0);
        rightToLeft = new LinkedHashMap<B, A>(0);
        lastRight = null;
    }
    
    public void associate(A left, B right) 
    {
        // Rejecting nulls means a null from get or leftToRight always means the key is absent.
        if (left == null || right == null)
            throw new java.lang.IllegalArgumentException("Values in a bijective map cannot be null");
        
        B previousRight = leftToRight.get(left);
        if (leftToRight.containsKey(left) && !previousRight.equals(right))
            rightToLeft.remove(previousRight);
        
        A previousLeft = rightToLeft.get(right);
        
        // Example: with a→1 and b→2, associate(a, 2) first drops 1→a, then here drops b→2, leaving
        // a→2 and 2→a; b loses its pair.
        if (rightToLeft.containsKey(right) && !previousLeft.equals(left))
            leftToRight.remove(previousLeft);
        
        lastRight = leftToRight.put(left, right);
        rightToLeft.put(right, left);
    }
 
 
    public B leftToRight(A left) 
    {
        return leftToRight.get(left);
    }
 
    public A rightToLeft(B right) 
    {
        return rightToLeft.get(right);
    }

    public void clear()
    {
        leftToRight.clear();
        rightToLeft.clear();
    }

    public boolean containsKey(Object key)
    {
        return leftToRight.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return rightToLeft.containsKey(value);
    }

    public Set<Entry<A, B>> entrySet()
    {
        return leftToRight.entrySet();
    }

    public B get(Object key)
    {
        return leftToRight.get(key);
    }

    public boolean isEmpty()
    {
        return leftToRight.isEmpty();
    }

    public Set<A> keySet()
    {
        return leftToRight.keySet();
    }

    public B put(A key, B value)
    {
        associate(key, value);
        B ret = lastRight;
        lastRight = null;
        return ret;
    }

    public void putAll(Map<? extends A, ? extends B> t)
    {
        for (Map.Entry<? extends A, ? extends B> e: t.entrySet())
            associate(e.getKey(), e.getValue());
    }

    public B remove(Object key)
    {
        B ret = null;
        if (leftToRight.containsKey(key))
        {
            ret = leftToRight.get(key);
            leftToRight.remove(key);
            rightToLeft.remove(ret);
        }
        return ret;
    }

    public int size()
    {
        return leftToRight.size();
    }

    public Collection<B> values()
    {
        return leftToRight.values();
    }

}
