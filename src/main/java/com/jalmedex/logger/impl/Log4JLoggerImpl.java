/*
 * Forwards each logging call to a Log4J Category, mapping warning to warn, while the derived
 * operations come from AbstractLogger. Only the debug check is answered from a flag cached at
 * construction and updated by setDebugEnabled; the info and warn checks ask the category each
 * time.
 */
package com.jalmedex.logger.impl;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * A Logger that wraps a Log4J Category. Requires log4j be on the classpath
 * <p/>
 */
class Log4JLoggerImpl extends AbstractLogger {

    private Category log4jCategory;
    private boolean cachedIsDebugEnabled;

    Log4JLoggerImpl(Category aLog4jCategory) {
        log4jCategory = aLog4jCategory;
        // Read once here, so priority changes made directly on the category later are not seen by
        // isDebugEnabled.
        cachedIsDebugEnabled = log4jCategory.isDebugEnabled();
    }

    public void debug(String message) {
        log4jCategory.debug(message);
    }

    public void debug(String message, Throwable t) {
        log4jCategory.debug(message, t);
    }

    public void info(String message) {
        log4jCategory.info(message);
    }

    public void warning(String message) {
        log4jCategory.warn(message);
    }

    public void warning(String message, Throwable t) {
        log4jCategory.warn(message, t);
    }

    public void error(String message) {
        log4jCategory.error(message);
    }

    public void error(String message, Throwable t) {
        log4jCategory.error(message, t);
    }

    public void fatal(String message) {
        log4jCategory.fatal(message);
    }

    public void fatal(String message, Throwable t) {
        log4jCategory.fatal(message, t);
    }

    final public boolean isDebugEnabled() {
        return cachedIsDebugEnabled;
    }

    public void setDebugEnabled(boolean aBoolean) {
        cachedIsDebugEnabled = aBoolean;
        // Disabling sets INFO rather than restoring the earlier priority, so a category configured
        // at WARN then passes info messages too.
        if (aBoolean) {
            log4jCategory.setPriority(Priority.DEBUG);
        } else {
            log4jCategory.setPriority(Priority.INFO);
        }
    }

	public boolean isInfoEnabled()
	{
		return log4jCategory.isInfoEnabled();
	}

	public boolean isWarnEnabled()
	{
		return log4jCategory.isEnabledFor(Priority.WARN);
	}
}
