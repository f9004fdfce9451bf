package com.jalmedex.utils;

/**
 * Exception thrown by Assertion when postcondition fails
 * @see com.jalmedex.utils.Assert
 */
public class PostConditionFailedException extends AssertionFailedException {

	/**
	 * Creates a new PostConditionFailedException
	 * @param aMessage message in event of assertion failing
	 */
	public PostConditionFailedException(final String aMessage) {
		// The subclass lets callers catch postcondition failures apart from other assertion
		// failures.
		super(aMessage);

	}
}
