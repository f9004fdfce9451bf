/*
 * Builds one space-separated key=value accounting line, for example Account=billing Caller=svc
 * Resource=Order ID=save Duration=12 OK=true.
 */
package com.jalmedex.system.framework.accounting.logging;

public class DefaultLogFormatter implements AccountLogFormatter {

	private static final String ITEM_SEP = " ";
	private static final String ITEM_SUBSEP = ":";

	public DefaultLogFormatter() {
	}

	/**
	 * Appends to whatever buff already holds; callers clear it first to get only this record.
	 */
	public void formatAccountData(StringBuffer buff, String accountName,
			String caller, String resourceType, String resourceSubType, String value,
			long duration, boolean ok) {
		
		buff.append("Account=");
		buff.append(accountName);
		buff.append(ITEM_SEP);
		buff.append("Caller=");
		buff.append(caller);
		buff.append(ITEM_SEP);
		buff.append("Resource=");
		buff.append(resourceType);
		// A non-null subtype is joined with a colon, giving Resource=Order:item; null adds
		// nothing.
		if (resourceSubType != null) {
			buff.append(ITEM_SUBSEP);
			buff.append(resourceSubType);
		}
		buff.append(ITEM_SEP);
		buff.append("ID=");
		buff.append(value);
		buff.append(ITEM_SEP);
		buff.append("Duration=");
		buff.append(duration);
		buff.append(ITEM_SEP);
		buff.append("OK=");
		buff.append(ok);
	}

}
