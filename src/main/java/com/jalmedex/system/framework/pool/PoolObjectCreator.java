package com.jalmedex.system.framework.pool;

/**
 * Both methods receive the calling pool. ApacheObjectPool calls destroyObject when its controller
 * reports no room.
 */
public interface PoolObjectCreator {
    /**
     * Create a new object for the pool.
     *
     * @return the object
     */
    Object createObject (ObjectPool pool)
        throws Exception;
    /**
    * Decommission an object from an object pool,
    * when that pool has decided it has enough
    */
    void destroyObject (ObjectPool pool, Object obj)
        throws Exception;
}
