package com.jalmedex.utils.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An <code>Exception</code> that wraps another <code>Exception</code>.
 *
 */
public abstract class NestingException extends Exception
{
    /**
     * Wrapped cause, kept here rather than passed to the superclass, so the overridden
     * printStackTrace methods print it after this exception's own trace. It is null when nothing
     * was wrapped.
     */
    private Throwable nested;
	/**
	 * Construct an empty instance of <code>NestingException</code>
	 */
    public NestingException()
    {
        super();
    }

	/**
	 * Constructs a <code>NestingException</code> with the 
	 * specified detail message.  The error message string may later be
	 * retrieved by the {@link java.lang.Throwable#getMessage() getMessage} method 
	 * of class java.lang.Throwable
	 * 
	 * @param msg The detail message.
	 */
    public NestingException(String msg)
    {
        super(msg);
    }

	
	/**
	 * Constructs a <code>NestingException</code> with the 
	 * specified detail message and stores a wrapped exception.
	 * 
	 * @param msg The detail message.
	 */
    public NestingException(String msg, Exception theException)
    {
        this(msg);
        // The cast only widens Exception to Throwable. A null argument leaves the field null, so
        // no nested section is printed.
        this.nested = (Throwable)theException;
    }

	/**
	 * Constructs a <code>NestingException</code> with the 
	 * specified detail message and stores a wrapped exception as a <code>Throwable</code>.
	 * 
	 * @param msg The detail message.
	 */
    public NestingException(String msg, Throwable theException)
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
        // Prints to System.out rather than Throwable's default of System.err, so the nested part
        // goes to the same stream.
        printStackTrace(System.out);
    }
    	
    /**
     * Prints this <code>NestingException</code> and any objects that it wrapped with
     * <code>printStackTrace()</code>.  The same is done for the wrapped objects.
     * 
     * @param writer The <code>PrintWriter</code> to which the stack trace will be printed.
     */
    public void printStackTrace(PrintWriter writer)
    {
        super.printStackTrace(writer);
        // Prints this trace, then the marker line, then the wrapped trace. A wrapped
        // NestingException repeats this itself, so every level of nesting is printed in turn.
        if(nested != null)
        {
            writer.println("Nested Exception: ");
            nested.printStackTrace(writer);
        }
    }

    /**
     * Prints this <code>NestingException</code> and any objects that it wrapped with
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
	 * Gets the Exception wrapped in this <code>NestingException</code>.
	 * 
	 * @return The wrapped Exception, <code>null</code> if none has been wrapped.
	 */
    public Throwable getNestedException()
    {
        return nested;
    }
}
