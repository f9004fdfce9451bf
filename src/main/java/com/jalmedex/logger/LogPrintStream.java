package com.jalmedex.logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream whose lines go, one log message each, at INFO level to the
 * logger of the given name (e.g. "ACCT", "PERF", "THREADS").
 */
public class LogPrintStream extends PrintStream {

	public LogPrintStream(String loggerName) {
		super(new LineLogger(LogControl.getLogger(loggerName)), true);
	}

	private static class LineLogger extends OutputStream {
		private final Logger logger;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineLogger(Logger logger) {
			this.logger = logger;
		}

		public synchronized void write(int b) {
			if (b == '\n') {
				String text = line.toString();
				line.reset();
				logger.info(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
			}
			else {
				line.write(b);
			}
		}

		public synchronized void close() {
			if (line.size() > 0) write('\n');
		}
	}
}
