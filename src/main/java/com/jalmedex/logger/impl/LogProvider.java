package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;

import java.util.Map;

/**
 * Makes the loggers that LogControl hands out, and controls them as a whole.
 */
public interface LogProvider {

	Logger createNewLogger(String name);

	/**
	 * Turns debug output on for the loggers in the map and for loggers made later.
	 */
	void setDebugEnabledForAll(Map aLoggersMap);

	/**
	 * Puts a log event received from another process into the local loggers.
	 */
	void reDispatch(Object aLogEvent);
}
