package com.jalmedex.utils;

/**
 * Exception thrown by Assertion when precondition fails
 * @see com.jalmedex.utils.Assert
 */
public class PreConditionFailedException extends AssertionFailedException {

	/**
	 * Creates a new PreConditionFailedException
	 * @param aMessage message in event of assertion failing
	 */
	public PreConditionFailedException(final String aMessage) {
		// The subclass lets callers catch precondition failures apart from other assertion
		// failures.
		super(aMessage);

	}
}
