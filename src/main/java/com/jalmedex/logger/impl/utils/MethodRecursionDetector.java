package com.jalmedex.logger.impl.utils;

/**
 * Tells whether the current thread is already inside a method that marks
 * its entry and exit here. One detector serves one method.
 */
public class MethodRecursionDetector {

	private final ThreadLocal depth = new ThreadLocal();

	public boolean isMethodInCallingStack() {
		return getDepth() > 0;
	}

	public void enteringMethod() {
		depth.set(new Integer(getDepth() + 1));
	}

	public void exitingMethod() {
		depth.set(new Integer(getDepth() - 1));
	}

	private int getDepth() {
		Integer d = (Integer) depth.get();
		return d == null ? 0 : d.intValue();
	}
}
