/*
 * Contract for recording one measured resource use against a named account.
 */
package com.jalmedex.system.framework.accounting;

public interface ResourceAccounting {

	String getAccountName();
		
	void recordUsage(String caller, String resourceType, String resourceName, 
						long duration, boolean ok);
}
