package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Overrides the default Log4j LoggingEvent class to include
 * the process name.
 */
public class CCLoggingEvent extends LoggingEvent {
    public final String processName;

    /**
     * Creates a new CCLoggingEvent setting the various
     * pieces of information just like in the <code>Category</code>.
     * The object for the 'process name' will come from the given <code>CCCategory</code>.
     */
    public CCLoggingEvent(String fqnOfCategoryClass, CCCategory category,
                          Priority priority, Object message, Throwable throwable) {
        super(fqnOfCategoryClass, category, priority, message, throwable);
        // Copied once when the event is built, so a later setProcessName does not change events
        // already created or queued.
        processName = category.getProcessName();
    }
}
