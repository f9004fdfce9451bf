/*
 * Contract for appending one accounting record as text onto a buffer the caller owns.
 */
package com.jalmedex.system.framework.accounting.logging;

public interface AccountLogFormatter {

	void formatAccountData(StringBuffer buff, String accountName, String owner, 
			String accountType, String resourceType, String resource,
			long duration, boolean success);

}
