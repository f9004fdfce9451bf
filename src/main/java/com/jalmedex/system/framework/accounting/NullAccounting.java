/*
 * Accounting recorder that keeps its account name but discards every recorded call and usage.
 */
package com.jalmedex.system.framework.accounting;

public class NullAccounting implements CallAccounting, ResourceAccounting {

	String accountName;
	
	/**
	 * Unlike DefaultAccounting, no check is made here, so a null or blank name is kept as given.
	 */
	public NullAccounting(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		
		return accountName;
	}

	public void recordCall(String caller, String targetClass, String method, 
			String args, long durationMillis, boolean ok) {
		// no op
	}

	public void recordUsage(String caller, String resourceType,
			String resourceSubType, long value, boolean ok) {
		// no op
	}

}
