package com.jalmedex.utils;

/**
 * Unchecked, so callers of Assert need no throws clauses. Base of the precondition and
 * postcondition failures.
 */
public class AssertionFailedException extends RuntimeException {

	/** Creates a new instance of AssertionFailedException
	*/
	public AssertionFailedException(final String aMessage) {
		super(aMessage);
	}
}
