/*
 * Declares the logging operations that LogControl hands out to callers, from the level primitives
 * debug, info, warning, error and fatal to the variants trace, admin, verboseInfo, ignoring,
 * exception and critical.
 */
package com.jalmedex.logger;

/**
 * An interface providing modal logging Debug/Info/Warning/Error/Fatal
 * <p/>
 */
public interface Logger {

	void debug(String message);

	void debug(String message, Throwable t);

	void info(String message);

	void warning(String message);

	void warning(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);

	void fatal(String message);

	void fatal(String message, Throwable t);

	boolean isDebugEnabled();

	void setDebugEnabled(boolean aBoolean);

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	void verboseInfo(String message);

	void trace(String message);

	void admin(String message);

	void ignoring(String message);

	void ignoring(Throwable t, String message);

	/**
	 * In the shown implementations, showStackTrace true passes the throwable on for a full stack
	 * trace; false folds only its toString into the message.
	 */
	void ignoring(Throwable t, String message, boolean showStackTrace);

	void exception(Throwable t, String message);

	void exception(Throwable t, String message, boolean showStackTrace);

	void critical(String message);
}
