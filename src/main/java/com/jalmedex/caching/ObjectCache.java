package com.jalmedex.caching;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache of instances of one class (with a public no-argument constructor).
 * <code>getObject</code> reuses a freed instance or creates a new one; at most
 * <code>maxSize</code> freed instances are kept.
 **/
public class ObjectCache {

    private final Class cls;
    private final int maxSize;
    private final List freeList = new ArrayList();

    public ObjectCache (Class cls, int maxSize) {
	this.cls = cls;
	this.maxSize = maxSize;
    }

    public Object getObject () {
	Object result = null;
	synchronized (freeList) {
	    int size = freeList.size();
	    if (size > 0) {
		result = freeList.remove(size - 1);
	    }
	}
	if (result == null) {
	    try {
		result = cls.newInstance();
	    } catch (Exception e) {
		throw new IllegalStateException("cannot create instance of " + cls.getName()
		    + ": " + e.getClass().getName() + ": " + e.getMessage());
	    }
	}
	if (result instanceof AbstractCacheable) {
	    ((AbstractCacheable) result).cache = this;
	}
	return result;
    }

    void release (Object obj) {
	synchronized (freeList) {
	    if (freeList.size() < maxSize) {
		freeList.add(obj);
	    }
	}
    }
}
