package com.jalmedex.utils;

/** Check preconditions, postconditions, and invariants
*/
public class Assert {

	/**
	 * Compile-time constant. Every check below is skipped only if this is false, but
	 * ShouldNotReachHere throws either way.
	 */
	public static final boolean ENABLED = true;

	/** Throws a PreConditionFailedException if aConditionThatShouldBeTrue is not true.
	* Should be called at the start of a method/procedure to test values before the main
	* function is evaluated.
	*
	* @param aConditionThatShouldBeTrue
	* @exception PreConditionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void PreCondition(final boolean aConditionThatShouldBeTrue) {
		// Failures raised through the one-argument forms carry an empty message.
		PreCondition(aConditionThatShouldBeTrue, "");
	}

	/** Throws a PreConditionFailedException if aConditionThatShouldBeTrue is not true
	*
	* @param aConditionThatShouldBeTrue
	* @param messageInCaseOfFailure
	* @exception PreConditionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void PreCondition(final boolean aConditionThatShouldBeTrue, final String messageInCaseOfFailure) {
		if (ENABLED && ! aConditionThatShouldBeTrue) {
			// Both condition exceptions extend AssertionFailedException, so catching that type
			// also catches failed pre- and postconditions.
			throw new PreConditionFailedException( messageInCaseOfFailure);
		}
	}

	/** Throws an AssertionFailedException if aConditionThatShouldBeTrue is not true
	*
	* @param aConditionThatShouldBeTrue
	* @exception AssertionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void Invariant(final boolean aConditionThatShouldBeTrue) {
		Invariant(aConditionThatShouldBeTrue, "");
	}

	/** Throws an AssertionFailedException if aConditionThatShouldBeTrue is not true
	*
	* @param aConditionThatShouldBeTrue
	* @param messageInCaseOfFailure
	* @exception AssertionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void Invariant(final boolean aConditionThatShouldBeTrue, final String messageInCaseOfFailure) {
		if (ENABLED && ! aConditionThatShouldBeTrue) {
			// Invariant failures throw the base type itself, so they can only be told apart from
			// pre- and postcondition failures by checking for the subclasses.
			throw new AssertionFailedException(messageInCaseOfFailure);
		}
	}

	/** Throws an PostConditionFailedException if aConditionThatShouldBeTrue is not true
	* Should be called at the end of a function.
	*
	* @param aConditionThatShouldBeTrue
	* @exception PostConditionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void PostCondition(final boolean aConditionThatShouldBeTrue) {
		PostCondition(aConditionThatShouldBeTrue, "");
	}

	/** Throws an PostConditionFailedException if aConditionThatShouldBeTrue is not true
	*
	* @param aConditionThatShouldBeTrue
	* @param messageInCaseOfFailure
	* @exception PostConditionFailedException if aConditionThatShouldBeTrue is not true
	*/
	public static void PostCondition(final boolean aConditionThatShouldBeTrue, final String messageInCaseOfFailure) {
		if (ENABLED && ! aConditionThatShouldBeTrue) {
			throw new PostConditionFailedException(messageInCaseOfFailure);
		}
	}

	/** Will always throw AssertionFailedException.
	*
	* @param aMessageInCaseOfFailure
	* @exception AssertionFailedException always
	*/
	public static AssertionFailedException ShouldNotReachHere(final String aMessageInCaseOfFailure) {
		// Declared to return the exception so callers can write "throw
		// Assert.ShouldNotReachHere(...)" and satisfy the compiler's reachability rules. It never
		// actually returns.
		throw new AssertionFailedException(aMessageInCaseOfFailure);
	}
}
