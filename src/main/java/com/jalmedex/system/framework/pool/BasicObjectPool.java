/*
 * Unbounded last-in-first-out pool on a Vector: every returned object is appended, and a borrow
 * takes the last one. Only when the pool is empty does it ask the creator for a new object, and it
 * returns null if no creator is set.
 */
package com.jalmedex.system.framework.pool;

import java.util.Vector;

public class BasicObjectPool implements ObjectPool {
    private Vector objectPool = new Vector ();
    private PoolObjectCreator creator;
    public BasicObjectPool () {
        this (null);
    }
    public BasicObjectPool (PoolObjectCreator creator) {
        this.creator = creator;
    }
    synchronized public void setPoolObjectCreator (PoolObjectCreator creator) {
        this.creator = creator;
    }
    public int getSize () {
        return objectPool.size ();
    }
    public void addItem (Object obj) {
        returnItem (obj);
    }
    public Object borrowItem() throws Exception {
        Object obj;
        // Locking the vector makes the size read and the removal of the last element atomic
        // against other borrowers.
        synchronized (objectPool) {
            int poolSize = objectPool.size ();
            if (poolSize > 0) {
                obj = objectPool.elementAt (poolSize-1);
                objectPool.removeElementAt (poolSize-1);
            } else
                synchronized (this) {
                    if (creator != null)
                        obj = creator.createObject (this);
                    else
                        obj = null;
                }
        }
        return obj;
    }
    public void returnItem (Object obj) {
        // Nothing limits the size or refuses the object, so the pool grows with every return.
        objectPool.addElement (obj);
    }
}
