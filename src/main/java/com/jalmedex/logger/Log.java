package com.jalmedex.logger;

/**
 * This class provides the standard log entry points to allow applications
 * log events. This class requires no initialization before use, Log
 * messages can be sent from any static context. Components of the
 * framework and the BR define separate logs for more refined control
 * of logging. The default is the Application log.
 * </p>
 *
 * To make use of this logging API there are some simple rules to be
 * followed.
 * <p/>
 * <li> Key Points Only</li>
 * <li> Sparing</li>
 * <li> One line only (except exception details) (Multiple log messages if needed)</li>
 * <li> Only key information</li>
 * <li> Should Hint to Debugger</li><br/>
 * The last point provides a useful point by which a logging point may be
 * changed into a debugger call point if deemed necessary. So, a log message
 * should communicate information such that the same information could be
 * used in a call to suspend execution or dump the contents of an arbitrary
 * block of storage.
 * <p/>
 * <h3>Log Levels</h3>
 * <p/>
 * <h4>Debug</h4>
 * Sufficient and suitable information to affect a trace of execution.
 * Messages should be filtered by application or class. Debugging is used
 * for flow tracing and does not necessarily involve one log entry per
 * method call. Debugging will normally produce reasonably high volumes
 * of logging activity.
 * <p/>
 * <h4>Trace</h4>
 * Sufficient detail to work with a running system; but not to debug.
 * Typically this would be used to indicate method call points and return
 * points. An active application will still be producing logging messages
 * but the volume should be at least an order of magnitude lower than that
 * of debugging.
 * <p/>
 * <h4>Admin</h4>
 * Sufficient detail for an administrator monitoring a running system. The
 * production of log messages should be infrequent. (At the absolute most
 * frequent no more than one per second. Timer tasks for example could rattle
 * off info messages when running, but only when running thus less frequently
 * than this limit. The total number of these messages produced should allow
 * an administrator to scan the log quickly - say for example 10,000 entries
 * in a log that represents 24 hours of continuous application operation.)
 * <p/>
 * Admin should be used to indicate key events. Things like start up and
 * shut down of the application are suitable points at which to write log
 * messages just as the completion of key transactions is suitable.
 * <p/>
 * <h4>Warning</h4>
 * Like admin, but something has gone wrong. The exceptional path has been
 * taken.
 * <p/>
 * <h4>Error</h4>
 * Something has gone wrong. Typically this will be a method call that
 * doesn't return the expected result. HRESULT types and exceptions should
 * be logged as this error level.
 * <p/>
 * <h4>Critical</h4>
 * Something critical has gone wrong. A method or engine will probably be
 * unable to continue working.
 * <p/>
 * <h4>Fatal</h4>
 * Unable to recover - the application will terminate as a result. Careful
 * use of fatal is recommended as it provides a final point by which to
 * affect accurate tracing of application exit.
 * <p/>
 * <h4>Out</h4>
 * Informational messages, written at info level.
 * <p/>
 * <h3>Usage Examples:</h3><br/>
 * Log to the Application log at Debug:
 * <p/>
 * <li>Log.debug("Key");<li>
 * <p/>
 * Log to a Sub category of the Application log:
 * <p/>
 * <li>Log.debug("submodule", "What's happening");</li>
 * <p/>
 */
public class Log {
	// Our default logger
	private static final Logger logger = LogControl.getLogger(classForName("com.jalmedex.logger.Log").getName());

	/**
	 * All access is through the static methods.
	 */
	private Log() {
		// Do nothing, but this is here to stop people constructing this class
	}

	/**
	 * Write an admin message to the current log.
	 *
	 * @param msgText the message
	 */
	public static void admin(String msgText) {
		// Default to current log
		logger.admin(msgText);
	}

	/**
	 * Subsystem loggers are looked up in LogControl on every call, and each is created on first
	 * use of its name.
	 */
	public static void admin(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).admin(msgText);
	}

	/**
	 * Same level and logger as info.
	 */
	public static void out(String msgText) {
		// Default to current log
		logger.info(msgText);
	}

	public static void out(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).info(msgText);
	}

	public static void info(String msgText) {
		// Default to current log
		logger.info(msgText);
	}

	public static void info(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).info(msgText);
	}

	/**
	 * Write a trace level message with the default logger.
	 *
	 * @param msgText the message
	 */
	public static void trace(String msgText) {
		// Default to current log
		logger.trace(msgText);
	}
	/**
	 * Write a trace level message with the subsystem's logger.
	 *
	 * @param subsystem Logger category for subystem
	 * @param msgText the message
	 */
	public static void trace(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).trace(msgText);
	}

	public static void debug(String msgText) {
		// Default to current log
		logger.debug(msgText);
	}

	public static void debug(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).debug(msgText);
	}

	/**
	 * Write an verbose info message to the current log.  This is intended to log messages that are
	 * too verbose for the "run-of-the-mill" info messges.
	 *
	 * @param msgText the message
	 */
	public static void verbose(String msgText) {
		// Default to current log
		logger.verboseInfo(msgText);
	}

	public static void verbose(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).verboseInfo(msgText);
	}

	public static void warning(String msgText) {
		// Default to current log
		logger.warning(msgText);
	}

	public static void warning(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).warning(msgText);
	}

	/**
	 * Details are appended with no separator, so callers supply their own spacing.
	 */
	public static void warning(String subsystem, String msgText, String details) {
		LogControl.getLogger(subsystem).warning(msgText + details);
	}

	public static void error(String msgText) {
		// Default to current log
		logger.error(msgText);
	}

	/**
	 * The details object is concatenated through string conversion, so a null prints as "null".
	 */
	public static void error(String msgText, Object details) {
		// Default to current log
		logger.error(msgText + details);
	}

	public static void error(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).error(msgText);
	}

	public static void error(String subsystem, String msgText, Object details) {
		LogControl.getLogger(subsystem).error(msgText + details);
	}

	public static void critical(String msgText) {
		// Default to current log
		logger.critical(msgText);
	}

	public static void critical(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).critical(msgText);
	}

	public static void fatal(String msgText) {
		// Default to current log
		logger.fatal(msgText);
	}

	/**
	 * Exit sits in finally so the process still stops with status 1 even if writing the log
	 * message throws.
	 */
	public static void fatal(String msgText, boolean doExit) {
        try {
		// Default to current log
		logger.fatal(msgText);
        } finally {
            if (doExit) {
                System.exit(1);
            }
        }
	}

	public static void fatal(String subsystem, String msgText) {
		LogControl.getLogger(subsystem).fatal(msgText);
	}

	/**
	 * As above, but for the subsystem's logger.
	 */
	public static void fatal(String subsystem, String msgText, boolean doExit) {
        try {
	    LogControl.getLogger(subsystem).fatal(msgText);
        } finally {
            if (doExit) {
                System.exit(1);
            }
        }
	}

	/**
	 * The throwable's own message is used as the text and may be null.
	 */
	public static void exception(Throwable err) {
		logger.exception(err, err.getMessage());
	}

	/**
	 * Exception arguments pick these overloads over the Throwable ones. With the loggers created
	 * by the providers here, both two-argument forms log without a stack trace.
	 */
	public static void exception(Exception err, String doingWhat) {
		logger.exception(err, doingWhat);
	}

	public static void exception(Throwable err, String doingWhat) {
		logger.exception(err, doingWhat, false);
	}

	public static void exception(Exception err, String doingWhat, boolean showStackTrace) {
		logger.exception(err, doingWhat, showStackTrace);
	}

	public static void exception(Throwable err, String doingWhat, boolean showStackTrace) {
		logger.exception(err, doingWhat, showStackTrace);
	}

	/**
	 * Ignored conditions are written at warning level by the loggers shown.
	 */
	public static void ignoring(String doingWhat) {
		logger.ignoring(doingWhat);
	}

	/**
	 * Same as the overload below with the arguments swapped.
	 */
	public static void ignoring(String doingWhat, Exception err) {
		logger.ignoring(err, doingWhat);
	}

	public static void ignoring(Exception err, String doingWhat) {
		logger.ignoring(err, doingWhat);
	}

	public static void ignoring(Throwable err, String doingWhat) {
		logger.ignoring(err, doingWhat);
	}

	public static void ignoring(Exception err, String doingWhat, boolean showStackTrace) {
		logger.ignoring(err, doingWhat, showStackTrace);
	}

	public static void ignoring(Throwable err, String doingWhat, boolean showStackTrace) {
		logger.ignoring(err, doingWhat, showStackTrace);
	}

	/**
	 * Turns the checked exception into an Error so it can be used in a static field initializer.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Failing here makes loading the Log class fail.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
