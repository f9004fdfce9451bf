/*
 * Hands out accounting recorders: both factory methods reject a null or blank account name and
 * return a new DefaultAccounting, which serves as either recorder type.
 */
package com.jalmedex.system.framework.accounting;

import com.jalmedex.system.framework.accounting.logging.DefaultAccounting;

public class AccountingManager {

	public static CallAccounting getCallAccounting(String accountName) {
		
		// Trimming first means a name of only spaces, such as "  ", is refused as blank.
		if (accountName == null || accountName.trim().length() == 0) {
			throw new IllegalArgumentException("Account name cannot be null or blank");
		}
		return new DefaultAccounting(accountName);
	}

	public static ResourceAccounting getResourceAccounting(String accountName) {
		
		if (accountName == null || accountName.trim().length() == 0) {
			throw new IllegalArgumentException("Account name cannot be null or blank");
		}
		return new DefaultAccounting(accountName);
	}

}
