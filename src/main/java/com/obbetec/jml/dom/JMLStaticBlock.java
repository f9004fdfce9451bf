package com.obbetec.jml.dom;

/**
 * JMLStaticBlock - Represents a resolvable static code block defined
 * within the body of a class.
 *
 * Note that the signature of static code block instances is always "static{}".
 *
 */
public class JMLStaticBlock extends JMLCallable {
	/**
	 * Method getSignature.
	 * @return String
	 */
	public String getSignature() {
		// The signature is fixed, so every static block has the same signature whatever its
		// contents.
		return "static{}";
	}

	/**
	 * Method toString.
	 * @return String
	 */
	public String toString() { 
		return getSignature(); 
	}
}
