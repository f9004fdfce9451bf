package com.jalmedex.caching;

/**
 * An object that an <code>ObjectCache</code> hands out and that can be handed back
 * for reuse.
 **/
public interface Cacheable {

    /**
     * Clear the object's state and give it back to the cache it came from.
     * The caller must not use the object afterwards.
     **/
    public void free ();
}
