/*
 * Contract for recording one timed method call against a named account.
 */
package com.jalmedex.system.framework.accounting;

public interface CallAccounting {

	String getAccountName();
	
	void recordCall(String caller, String targetClass, String method, 
					String args, long durationMillis, boolean ok);
}
