package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A <code>RuntimeException</code> that wraps another <code>Throwable</code>.
 *
 */
public abstract class NestingRuntimeException extends RuntimeException
{
    /**
     * Wrapped cause, held here instead of in the superclass so both printStackTrace overloads can
     * append it. It stays null unless one of the two-argument constructors set it.
     */
    private Throwable nested;

	
	/**
	 * Construct an empty instance of <code>NestingRuntimeException</code>
	 */
    public NestingRuntimeException()
    {
        super();
    }

	/**
	 * Constructs a <code>NestingRuntimeException</code> with the 
	 * specified detail message.  The error message string may later be
	 * retrieved by the {@link java.lang.Throwable#getMessage() getMessage} method 
	 * of class java.lang.Throwable
	 * 
	 * @param msg The detail message.
	 */
	 public NestingRuntimeException(String msg)
    {
        super(msg);
    }

	
	/**
	 * Constructs a <code>NestingRuntimeException</code> with the 
	 * specified detail message and stores a wrapped exception.
	 * 
	 * @param msg The detail message.
	 */
    public NestingRuntimeException(String msg, Exception theException)
    {
        this(msg);
        // Only widens the type. A null argument leaves nothing nested, and printing then shows
        // just this exception.
        this.nested = (Throwable)theException;
    }

	/**
	 * Constructs a <code>NestingRuntimeException</code> with the 
	 * specified detail message and stores a wrapped exception as a <code>Throwable</code>.
	 * 
	 * @param msg The detail message.
	 */
    public NestingRuntimeException(String msg, Throwable theException)
    {
        this(msg);
        this.nested = theException;
    }

    /**
     * Prints this <code>Throwable</code> and all nested <code>Throwable</code>s
     * down the call stack of the nested <code>Throwable</code>s.  These are printed
     * to <code>System.out</code>.
     *
     */
    public void printStackTrace()
    {
        // Uses System.out rather than System.err, so this trace and the nested one appear on one
        // stream.
        printStackTrace(System.out);
    }
    	
    /**
     * Prints this <code>NestingRuntimeException</code> and any objects that it wrapped with
     * <code>printStackTrace()</code>.  The same is done for the wrapped objects.
     * 
     * @param writer The <code>PrintWriter</code> to which the stack trace will be printed.
     */
    public void printStackTrace(PrintWriter writer)
    {
        super.printStackTrace(writer);
        // This trace comes first, then the marker, then the wrapped trace. Nested wrappers of this
        // kind recurse, printing each level in order.
        if(nested != null)
        {
            writer.println("Nested Exception: ");
            nested.printStackTrace(writer);
        }
    }

    /**
     * Prints this <code>NestingRuntimeException</code> and any objects that it wrapped with
     * <code>printStackTrace()</code>.  The same is done for the wrapped objects.
     * 
     * @param writer The <code>PrintStream</code> to which the stack trace will be printed.
     */
    public void printStackTrace(PrintStream writer)
    {
        super.printStackTrace(writer);
        // Keeps the same order as the PrintWriter overload.
        if(nested != null)
        {
            writer.println("Nested Exception: ");
            nested.printStackTrace(writer);
        }
    }

	/**
	 * Gets the Exception wrapped in this <code>NestingRuntimeException</code>.
	 * 
	 * @return The wrapped Exception, <code>null</code> if none has been wrapped.
	 */
    public Throwable getNestedException()
    {
        return nested;
    }
}
