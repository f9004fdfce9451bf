/*
 * Exercises the basic pool, the pool built on the adaptive controller, and the scrubbing of pooled
 * objects. A counting creator shows when the pools make or destroy objects.
 */
package com.jalmedex.system.framework.pool;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.java.recycle.AdaptiveController;
import org.junit.Test;

public class ObjectPoolTest {

    /**
     * Names the objects obj1, obj2 and so on in order of creation and keeps each one the pool
     * destroys.
     */
    static class Creator implements PoolObjectCreator {
        int created;
        final List destroyed = new ArrayList();
        public Object createObject(ObjectPool pool) { return "obj" + (++created); }
        public void destroyObject(ObjectPool pool, Object obj) { destroyed.add(obj); }
    }

    @Test
    public void basicPoolBorrowReturnCreate() throws Exception {
        Creator creator = new Creator();
        BasicObjectPool pool = new BasicObjectPool(creator);
        Object a = pool.borrowItem();
        Object b = pool.borrowItem();
        assertEquals("obj1", a);
        assertEquals("obj2", b);
        pool.returnItem(a);
        pool.addItem("extra");
        // The returned a and the added extra are the two idle items.
        assertEquals(2, pool.getSize());
        // The item returned last comes out first; once both are gone the pool asks the creator
        // again, giving obj3.
        assertEquals("extra", pool.borrowItem());
        assertSame(a, pool.borrowItem());
        assertEquals("obj3", pool.borrowItem());
        // With no creator, an empty pool gives null.
        assertNull(new BasicObjectPool().borrowItem());
    }

    @Test
    public void apachePoolWithDefaultControllerKeepsUpToItsLimit() throws Exception {
        Creator creator = new Creator();
        ApacheObjectPool pool = new ApacheObjectPool(creator);
        Object first = pool.borrowItem();
        assertEquals("obj1", first);
        pool.returnItem(first);
        assertEquals(1, pool.getSize());
        // A returned item is borrowed again instead of a new one being created.
        assertSame(first, pool.borrowItem());
        assertEquals(0, pool.getSize());
        // Returns LIMIT plus one items into an empty pool: it keeps LIMIT and hands the last one
        // to destroyObject.
        for (int i = 0; i <= AdaptiveController.LIMIT; i++) pool.returnItem("r" + i);
        assertEquals(AdaptiveController.LIMIT, pool.getSize());
        assertEquals(1, creator.destroyed.size());
        assertEquals("r" + AdaptiveController.LIMIT, creator.destroyed.get(0));
    }

    /**
     * A private field in a superclass, to check that scrubbing reaches up the hierarchy.
     */
    static class Base { private int baseCount = 4; }
    static class Pooled extends Base {
        /**
         * One field of each kind, each with a non-default value, plus a final one.
         */
        int i = 1; long l = 2; boolean b = true; char c = 'x'; double d = 1.5; byte by = 3;
        String s = "text"; final int kept = 9;
    }

    @Test
    public void scrubObjectResetsFieldsUpTheHierarchy() throws Exception {
        Pooled p = new Pooled();
        // scrubObject returns the same object after setting its non-final fields to their
        // defaults; the final field keeps 9.
        assertSame(p, ObjectPoolUtils.scrubObject(p));
        assertEquals(0, p.i);
        assertEquals(0L, p.l);
        assertFalse(p.b);
        assertEquals(0, p.c);
        assertEquals(0.0, p.d, 0.0);
        assertEquals(0, p.by);
        assertNull(p.s);
        assertEquals(9, p.kept);
        assertEquals(0, ((Base)p).baseCount);
    }
}
