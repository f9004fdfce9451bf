// Stand-in for org.apache.avalon.utils.recycle.Controller (Apache Avalon utils, not served by
// any registry), with only the members ApacheObjectPool calls.
package org.apache.avalon.utils.recycle;

/**
 * Decides whether a pool keeps a returned object, and is told when an object goes into
 * the pool (up) and comes out of it (down).
 */
public interface Controller {

    /** @return true if the pool should keep one more object */
    boolean isThereRoomFor(Object container);

    /** An object was put into the pool. */
    void up();

    /** An object was taken out of the pool. */
    void down();
}
