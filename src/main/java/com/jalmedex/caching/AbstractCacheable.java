package com.jalmedex.caching;

import java.io.Serializable;

/**
 * Base for cached objects: remembers the cache that created it, returns itself to that
 * cache on <code>free</code>, and carries an id unique within the JVM (for tracing).
 **/
public abstract class AbstractCacheable implements Cacheable, Serializable {

    private static long nextId;

    private final long uniqueId = newId();

    transient ObjectCache cache;

    private static synchronized long newId () {
	return nextId++;
    }

    public long getUniqueId () {
	return uniqueId;
    }

    /**
     * Subclasses clear their own state first and then call this.
     **/
    public void free () {
	ObjectCache owner = cache;
	cache = null;
	if (owner != null) {
	    owner.release(this);
	}
    }
}
