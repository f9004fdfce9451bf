/*
 * Writes each recorded call or resource use as one line on the ACCT log stream. Both record
 * methods clear one per-instance buffer, have DefaultLogFormatter fill it, then print it, all
 * under a lock on that buffer so concurrent records cannot mix their text.
 */
package com.jalmedex.system.framework.accounting.logging;

import com.jalmedex.logger.LogPrintStream;
import com.jalmedex.system.framework.accounting.CallAccounting;
import com.jalmedex.system.framework.accounting.ResourceAccounting;

public class DefaultAccounting implements CallAccounting, ResourceAccounting {

	public static final String ACCOUNTING = "ACCT";

	String accountName;
	LogPrintStream accountLog;
	DefaultLogFormatter formatter;
	StringBuffer buffer;

	public DefaultAccounting(String accountName) {
		this.accountName = accountName;
		// The name is stored before this check, but a failed check throws, so no instance with a
		// blank name is returned.
		if (accountName == null || accountName.trim().length() == 0) {
			throw new IllegalArgumentException("Account name cannot be null or blank");
		}
		buffer = new StringBuffer(2048);
		accountLog = new LogPrintStream(ACCOUNTING);
		formatter = new DefaultLogFormatter();
	}

	public String getAccountName() {
		
		return accountName;
	}

	public void recordCall(String caller, String targetClass, String method, String args, long durationMillis, boolean ok) {

		synchronized (buffer) {
			buffer.setLength(0);
			// The subtype argument is null, so no colon part is written and the method name lands
			// in the ID field.
			formatter.formatAccountData(buffer, accountName, caller, targetClass,
					null, method, durationMillis, ok); 
			accountLog.println(buffer.toString());
		}
	}

	public void recordUsage(String caller, String resourceType,
			String resourceSubType, long value, boolean ok) {
		
		synchronized (buffer) {
			buffer.setLength(0);
			formatter.formatAccountData(buffer, accountName, caller, resourceType,
					null, resourceSubType, value, ok); 
			accountLog.println(buffer.toString());
		}
	}
	
}
