/*
 * Guards a Log4J appender so that a failure while delivering an event, or logging that re-enters
 * this appender, sends the event to the console fallback appender of Log4JProvider instead, while
 * subclasses supply the real delivery in appendImpl. The fallback flag is static, so a failure
 * switches every instance over until normal output is retried.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.impl.utils.MethodRecursionDetector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * If any exceptions occur when sending log messages, or output recursion is detected, events are
 * sent to the fallback appender of Log4JProvider instead. Normal output is retried after a delay.
 */
public abstract class AbstractFallbackAppender extends AppenderSkeleton {
	private static final String LOGGER_RECURSION_DETECTED = "Logger output recursion detected";
	private static final String ATTEMPT_TO_RESUME_REMOTE_LOGGING = "Attempting to resume remote logging";
	private static final String FALLBACK_IN_USE_MESSAGE = "Using fallback logger for output";
	protected static boolean usingFallback = false;
	private long switchToFallBackTimeStamp = 0;
	private MethodRecursionDetector recursionDetector = new MethodRecursionDetector();
	private static final long REATTEMPT_MILLIS = 3000;

	protected void append(final LoggingEvent event) {
		if (usingFallback) {
			// Event stamps are in milliseconds: after a switch at 10000, an event stamped 13001
			// retries normal output, while one stamped 13000 still goes to the fallback.
			if (event.timeStamp - switchToFallBackTimeStamp > REATTEMPT_MILLIS) {
				usingFallback = false;
				LogLog.warn(ATTEMPT_TO_RESUME_REMOTE_LOGGING);
				// With the flag cleared, the recursive call sends this same event down the normal
				// path, so the retrying event is not lost.
				append(event);
			} else {
				Log4JProvider.getFallbackAppender().doAppend(event);
			}
		} else {
			// If the detector reports this method as already on the calling stack, the event goes
			// to the fallback rather than back into appendImpl.
			if (recursionDetector.isMethodInCallingStack()) {
				LogLog.warn(LOGGER_RECURSION_DETECTED);
				LogLog.warn(FALLBACK_IN_USE_MESSAGE);
				Log4JProvider.getFallbackAppender().doAppend(event);
			} else {
				try {
					recursionDetector.enteringMethod();
					appendImpl(event);
				} catch (Throwable e) {
					usingFallback = true;
					switchToFallBackTimeStamp = event.timeStamp;
					LogLog.error(FALLBACK_IN_USE_MESSAGE);
					Log4JProvider.getFallbackAppender().doAppend(event);
				} finally {
					// In finally, so the detector is balanced again even when appendImpl throws
					// and the fallback is used.
					recursionDetector.exitingMethod();
				}
			}
		}
	}

	public abstract void appendImpl(Object event) throws Exception;

	public void close() {
	}

	public boolean requiresLayout() {
		return false;
	}

}
