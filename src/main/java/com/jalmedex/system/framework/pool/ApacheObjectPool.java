/*
 * Keeps pooled objects on a stack and lets an Avalon Controller decide how many may be kept. Each
 * borrow from a non-empty stack calls the controller's down() before popping, and each accepted
 * return pushes the object and then calls up(). When nothing comes off the stack, borrowItem asks
 * the PoolObjectCreator for a new object. When the controller reports no room, returnItem passes
 * the object to the creator's destroyObject instead. addItem goes through returnItem, so new
 * objects face the same room check.
 */
package com.jalmedex.system.framework.pool;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.EmptyStackException;
import java.util.Stack;

import org.apache.avalon.utils.recycle.Controller;
import org.apache.avalon.utils.recycle.ControllerFactory;

////////////////////////////////////////////////////////////////////////////////
/**
 * Object pool wrapper for Apache Avalon
 *
 */
public class ApacheObjectPool implements ObjectPool {
    private Stack objectPool = new Stack();
    private PoolObjectCreator creator;
    private Controller controller;

	private static final Logger logger =
			LogControl.getLogger(
	                (ApacheObjectPool.apacheObjectPoolClass != null ? ApacheObjectPool.apacheObjectPoolClass
	                		: (ApacheObjectPool.apacheObjectPoolClass = classForName(
						"com.jalmedex.system.framework.pool.ApacheObjectPool")))
			);

    public ApacheObjectPool () {
    }
    public ApacheObjectPool (PoolObjectCreator creator) {
        // Uses the adaptive controller by default, so a pool built with only a creator still gets
        // a controller.
        this ("org.apache.java.recycle.AdaptiveController", creator);
    }
    public ApacheObjectPool (String controllerName, PoolObjectCreator creator) {
        if (controllerName != null)
        {
            // ControllerFactory builds the controller from its class name; a null name skips this
            // and leaves the controller field null.
            this.controller = ControllerFactory.create(controllerName);
            if (logger.isDebugEnabled())
                logger.debug("Using Apache pool controller=" +
                    controllerName);
        }
        setPoolObjectCreator (creator);
    }
    synchronized public void setPoolObjectCreator (PoolObjectCreator creator) {
        this.creator = creator;
    }
    public int getSize () {
        return objectPool.size ();
    }
    public void addItem (Object obj) throws Exception {
        returnItem (obj);
    }
    public Object borrowItem() throws Exception {
        Object obj;
        if (objectPool.size() > 0)
        {
            // down() runs before the pop, so the controller's count drops even when the pop then
            // fails.
            controller.down();
            // Borrow from pool
            try
            {
                obj = objectPool.pop();
                if (logger.isDebugEnabled())
                    logger.debug ("Pool.borrowItem: obj=" + obj);
            }
            catch (EmptyStackException ese)
            {
                // The size check and the pop are separate unsynchronized steps, so another
                // borrower can empty the stack in between; that case falls through to creating a
                // new object.
                if (logger.isDebugEnabled())
                    logger.warning ("Stack error borrowing item from " +
                        this + " - ignoring", ese);
                obj = null;
            }
            catch (Throwable e)
            {
                logger.warning ("Error borrowing item from " +
                    this + " - ignoring", e);
                obj = null;
            }
        }
        else
            obj = null;
        // A null result from the stack, whether the pool was empty or the pop failed, leads to a
        // fresh object from the creator; with no creator, null is returned.
        if (obj == null && creator != null)
        {
            // Nothing taken from the pool - allocate a new one
            obj = creator.createObject (this);
        }
        return obj;
    }
    public void returnItem (Object obj) throws Exception {
        boolean shouldAdd;
        try
        {
            // The controller is asked about room without being given the object itself.
            shouldAdd = controller.isThereRoomFor(null);
        }
        catch (Throwable error)
        {
            logger.warning ("Error calling isThereRoomFor " +
                "on " + controller + " - ignoring", error);
            // A failing controller counts as no room, so the object is handed to destroyObject
            // rather than kept.
            shouldAdd = false;
        }
        if (logger.isDebugEnabled())
            logger.debug ("Pool.returnItem: obj=" + obj + " shouldAdd=" + shouldAdd);
        if (shouldAdd)
        {
            objectPool.push (obj);
            controller.up();
        }
        else
        {
            // decommission object
            if (logger.isDebugEnabled())
                logger.debug ("Pool.returnItem: discarding obj=" + obj);
            // With no creator, a refused object is just dropped.
            if (creator != null)
                creator.destroyObject (this, obj);
        }
    }

	/**
	 * Used to support mapping Java 1.1 .class suffix to Class.forName()
	 *
	 */
	static Class classForName (String className) {
		// Turns a missing class into NoClassDefFoundError so the static logger initializer can
		// call it without a checked exception; the result is cached in apacheObjectPoolClass.
		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	/** Cache classes to support mapping of Java 1.1 (Class) to Class.forName() */
	static Class apacheObjectPoolClass;
}


////////////////////////////////////////////////////////////////////////////////
