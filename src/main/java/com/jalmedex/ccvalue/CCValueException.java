package com.jalmedex.ccvalue;

/**
 * Thrown when a value cannot be converted between its Java form and its
 * <code>CCValue</code> representation, or when a <code>CCValue</code> cannot be changed.
 **/
public class CCValueException extends Exception {

    public CCValueException (String message) {
	super(message);
    }
}
