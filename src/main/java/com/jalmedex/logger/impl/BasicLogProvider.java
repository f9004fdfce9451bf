/*
 * Creates BasicLoggerImpl instances that write to standard output, and switches debug output on
 * for the loggers in a given map and, through a static default, for loggers created afterwards.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * A simple, non thread-safe implemetation of a log provider
 * <p/>
 */
public class BasicLogProvider implements LogProvider {

	private static final PrintStream PRINTSTREAM = System.out;

	private static boolean defaultDebug = false;

	public Logger createNewLogger(String name) {
		final BasicLoggerImpl _result = new BasicLoggerImpl(name, PRINTSTREAM);
		if (defaultDebug) {
			_result.setDebugEnabled(true);
		}
		return _result;
	}

	public void setDebugEnabledForAll(Map aLoggersMap) {
		for (Iterator _i = aLoggersMap.values().iterator(); _i.hasNext();) {
			final BasicLoggerImpl _logger = (BasicLoggerImpl)_i.next();
			_logger.setDebugEnabled(true);
		}
		// Set after the loop, so every later createNewLogger call enables debug too; nothing shown
		// sets it back to false.
		defaultDebug = true;
	}

	public void reDispatch(Object aLogEvent) {
		PRINTSTREAM.println("ERROR - BasicLogProvider.reDispatch should not be called");
		PRINTSTREAM.println(aLogEvent);
	}
}
