package org.apache.log4j.net;

import com.jalmedex.logger.impl.AbstractFallbackAppender;

import java.io.IOException;

import org.apache.log4j.spi.LoggingEvent;

/**
 *
 * A patched version of SocketAppender that will pass exceptions up to the
 * caller.
 */
public class SocketAppenderPatched extends SocketAppender
{
	/**
	 * Sends through appendOrThrow; while that fails, events go to Log4JProvider's fallback
	 * appender until sending is retried.
	 */
	private final AbstractFallbackAppender fallback = new AbstractFallbackAppender()
	{
		public void appendImpl(Object event) throws Exception
		{
			appendOrThrow((LoggingEvent)event);
		}
	};

	public void append(LoggingEvent event)
	{
		fallback.doAppend(event);
	}

	/**
	 * Like the appender's 'append' method, but passes exceptions up to the
	 * caller.
	 * 
	 * @param event
	 *            The event to log
	 */
	public void appendOrThrow(LoggingEvent event) throws Exception
	{
		if (event == null) return;

		if (oos != null)
		{
			try
			{
				// Fetching location info before serialization stores the caller's location in the
				// event, so it is sent with it.
				if (getLocationInfo()) event.getLocationInformation();
				oos.writeObject(event);
				oos.flush();
				// With a threshold of 1 the stream is reset after every write. This clears its
				// back-reference table so memory does not grow.
				if (++counter >= 1)
				{
					// reset the object stream after each write.
					counter = 0;
					oos.reset();
				}
				// success
				return;
			} catch (IOException e)
			{
				// With the stream cleared, later calls throw "no socket open" until the connector
				// reconnects. That only happens when reconnectionDelay is positive.
				oos = null;
				if (reconnectionDelay > 0) fireConnector();
				throw e; // pass on to caller
			}
		}
		throw new Exception("no socket open"); // no stream open
	}

}
