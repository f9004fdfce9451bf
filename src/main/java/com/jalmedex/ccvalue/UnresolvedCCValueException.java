package com.jalmedex.ccvalue;

/**
 * Thrown when a <code>CCValueReference</code> is used but its id cannot be resolved
 * to a value of the right type.
 **/
public class UnresolvedCCValueException extends RuntimeException {

    public UnresolvedCCValueException (String message) {
	super(message);
    }
}
