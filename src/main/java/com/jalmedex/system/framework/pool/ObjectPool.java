package com.jalmedex.system.framework.pool;

////////////////////////////////////////////////////////////////////////////////
/**
 * Interface to be implemented by an object pool.
 *
 */
public interface ObjectPool {

    /**
     * Set structure defining how to create and destroy objects
     *
     * @param creator The creator used to create and destroy pooled objects
     */
    void setPoolObjectCreator (PoolObjectCreator creator);

    /**
     * How many objects are in the pool?
     *
     * @return The object count of the pool
     */
    int getSize();

    /**
     * Add a new instance to the pool
     *
     * @param obj The object to add to the pool
     */
    void addItem(Object obj)
        throws Exception;

    /**
     * Get an item from the pool
     * This may return null if no object is available.
     *
     * @return The object from the pool.
     */
    Object borrowItem()
        throws Exception;

    /**
     * Return an item to the pool.
     *
     * @param obj     The object to return
     */
    void returnItem(Object obj)
        throws Exception;
}
