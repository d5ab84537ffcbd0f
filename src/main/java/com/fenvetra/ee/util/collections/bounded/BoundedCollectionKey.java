/*
 * Bundles a bounded collection with its name, its bound and its BoundsPolicy. All four are final
 * and stored as given, with no checks, so a null collection or a negative bound passes straight
 * through to whoever reads them.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * Names a bounded collection, with its bound and what it does past the bound.
 */
public class BoundedCollectionKey
{
    private final BoundedCollection collection;
    private final String name;
    private final int bound;
    private final BoundsPolicy policy;

    public BoundedCollectionKey(BoundedCollection collection, String name, int bound, BoundsPolicy policy)
    {
        this.collection = collection;
        this.name = name;
        this.bound = bound;
        this.policy = policy;
    }

    public BoundedCollection getCollection()
    {
        return collection;
    }

    /**
     * @return the collection's name, or null
     */
    public String getName()
    {
        return name;
    }

    public int getBound()
    {
        return bound;
    }

    public BoundsPolicy getPolicy()
    {
        return policy;
    }
}
