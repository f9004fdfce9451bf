/*
 * Supplies the derived logging operations shared by the Logger implementations, each routed to an
 * abstract primitive: trace goes to debug, admin and verboseInfo to info, ignoring to warning,
 * exception to error, critical to fatal. Subclasses implement only the primitives and the enabled
 * checks.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Methods shared by the Logger implementations
 * <p/>
 */
public abstract class AbstractLogger implements Logger {

    public abstract void debug(String message);

    public abstract void debug(String message, Throwable t);

    public abstract void info(String message);

    public abstract void warning(String message);

    public abstract void warning(String message, Throwable t);

    public abstract void error(String message);

    public abstract void error(String message, Throwable t);

    public abstract void fatal(String message);

    public abstract void fatal(String message, Throwable t);

    public abstract boolean isDebugEnabled();

    public abstract void setDebugEnabled(boolean aBoolean);

	public abstract boolean isInfoEnabled();

	public abstract boolean isWarnEnabled();
	
    public void verboseInfo(String aMessage) {
        // The switch is read from LogControl on every call, so enabling it affects loggers created
        // earlier too; until then these messages are dropped.
        if (LogControl.isVerboseInfo()) {
            info(aMessage);
        }
    }

    public void trace(String aMessage) {
        debug(aMessage);
    }

    public void admin(String aMessage) {
        this.info(aMessage);
    }

    public void ignoring(String aMessage) {
        this.warning(aMessage);
    }

    public void ignoring(Throwable t, String aMessage) {
        this.warning(aMessage, t);
    }

    public void ignoring(Throwable t, String aMessage, boolean showStackTrace) {
        // With a stack trace the throwable goes to the two-argument warning; otherwise only its
        // toString is appended to the message text.
        if (showStackTrace) {
            ignoring(t, aMessage);
        } else {
            ignoring(createMessage(aMessage, t));
        }
    }

    public void exception(Throwable aThrowable, String aMessage) {
        // Defaults to the one-line form without a stack trace.
        exception(aThrowable, aMessage, false);
    }

    public void exception(Throwable aThrowable, String aMessage, boolean showStackTrace) {
        if (showStackTrace) {
            this.error(aMessage, aThrowable);
        } else {
            this.error(createMessage(aMessage, aThrowable));
        }
    }

    public void critical(String aMessage) {
        this.fatal(aMessage);
    }

    /**
     * Joins message and throwable with " : ", e.g. "Saving" and an IOException with message "disk
     * full" give "Saving : java.io.IOException: disk full".
     */
    protected String createMessage(String aMessage, Throwable aThrowable) {
        StringBuffer lMsg = new StringBuffer();
        lMsg.append(aMessage);
        lMsg.append(" : ");
        lMsg.append(aThrowable.toString());
        return lMsg.toString();
    }

}
