/*
 * Writes each log entry to a given PrintStream as a line of date, severity, logger name in angle
 * brackets and message. Debug output stays off until setDebugEnabled(true), while error, fatal and
 * the two-argument warning are written unconditionally; a throwable's stack trace follows the
 * message on its own lines.
 */
package com.jalmedex.logger.impl;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple, non thread-safe implemetation of a Logger
 * <p/>
 */
public class BasicLoggerImpl extends AbstractLogger {

	/**
	 * Shared by all instances; SimpleDateFormat keeps mutable state, so write formats under a lock
	 * on this object.
	 */
	private static final SimpleDateFormat dateFormat =
	    new SimpleDateFormat("[dd-MMM-yyyy HH:mm:ss.SSS z]");

	private final String name;

	private PrintStream printStream;

	private boolean debugEnabled;

	private boolean infoEnabled;

	public BasicLoggerImpl(final String aName, final PrintStream aPrintStream) {
		name = aName;
		this.printStream = aPrintStream;
		debugEnabled = false;
		// Info starts enabled and no shown method changes it, so info and one-argument warning
		// messages are written.
		infoEnabled = true;
	}

	public void debug(final String message) {
		if (debugEnabled) {
			write("DEBUG", message, null);
		}
	}

	public void debug(final String message, final Throwable t) {
		if (debugEnabled) {
			write("DEBUG", message, t);
		}
	}

	public void info(final String message) {
		if (infoEnabled) {
			write("INFO", message, null);
		}
	}

	public void warning(final String message) {
		if (infoEnabled) {
			write("WARN", message, null);
		}
	}

	public void warning(final String message, final Throwable t) {
		write("WARN", message, t);
	}

	public void error(final String message) {
		write("ERROR", message, null);
	}

	public void error(final String message, final Throwable t) {
		write("ERROR", message, t);
	}

	public void fatal(final String message) {
		write("FATAL", message, null);
	}

	public void fatal(final String message, final Throwable t) {
		write("FATAL", message, t);
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(final boolean aBoolean) {
		debugEnabled = aBoolean;
	}
	
	public boolean isInfoEnabled() {
		return infoEnabled;
	}

	/**
	 * Always true here, since every warning overload that can be filtered depends on infoEnabled
	 * rather than a separate warn flag.
	 */
	public boolean isWarnEnabled() {
		return true;
	}

	/**
	 * Prints a dated line with severity, logger name and message, followed by the
	 * stack trace when a throwable is given.
	 */
	private void write(final String aSeverity, final String aMessage,
	    final Throwable aThrowable) {
		String _date;
		synchronized (dateFormat) {
			_date = dateFormat.format(new Date());
		}
		printStream.print(_date);
		printStream.print(" ");
		printStream.print(aSeverity);
		printStream.print(" <");
		printStream.print(name);
		printStream.print("> ");
		printStream.print(aMessage);
		// With a throwable the message ends its line before the stack trace; the final println
		// then closes the entry, so a plain entry reads like "[date] INFO <app> started".
		if (aThrowable != null) {
			printStream.println();
			aThrowable.printStackTrace(printStream);
		}
		printStream.println();

	}
}
