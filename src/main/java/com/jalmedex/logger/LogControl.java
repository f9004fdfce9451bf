package com.jalmedex.logger;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.logger.impl.BasicLogProvider;
import com.jalmedex.logger.impl.LogProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Held here is a set of utility methods to control logging and retrieve
 * objects competent of writing log output.
 * <p/>
 */
public final class LogControl {

	private static LogProvider logProvider;

	/**
	 * Once set, this is never cleared. It is read by AbstractLogger.verboseInfo.
	 */
	private static boolean verboseInfo;

	private static final boolean useShortenedNames = true;

	/* A map to hold loggers that have been created
	 */
	private static final Map loggers = new HashMap();

	static {
		// Use the Log4J provider when available, otherwise the basic one
		try {
			// Loaded by name so this class still works without Log4J. Catching Throwable also
			// covers the NoClassDefFoundError raised when Log4J is absent.
			Class providerClass = Class.forName("com.jalmedex.logger.impl.Log4JProvider");
			logProvider = (LogProvider) providerClass.newInstance();
		} catch (Throwable aThrowable) {
			logProvider = new BasicLogProvider();
		}

		DebugControl.init();
	}

	private LogControl() {
	}

	public static synchronized Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * Synchronized because the HashMap is not thread-safe, and so that each name maps to exactly
	 * one logger.
	 */
	public static synchronized Logger getLogger(String name) {
		Logger logger = (Logger)loggers.get(name);
		if(logger == null){
			logger = logProvider.createNewLogger(name);
			loggers.put(name, logger);
		}

		return logger;
	}

	/**
	 * Applies to loggers already in the map. Later ones depend on the provider.
	 */
	public static synchronized void setDebugEnabledForAll() {
		logProvider.setDebugEnabledForAll(loggers);
	}

	public static void reDispatch(Object aLogEvent) {
		logProvider.reDispatch(aLogEvent);
	}

	public static boolean isVerboseInfo() {
		return verboseInfo;
	}

	public static void setVerboseInfoEnabled() {
		verboseInfo = true;
	}

}
