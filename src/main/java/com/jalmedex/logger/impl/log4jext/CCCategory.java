package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Overrides the default Log4j Category class to return an instance of
 * CCLoggingEvent instead of the default <code>LoggingEvent</code>.
 */
public class CCCategory extends Category {
    /**
     * Constructing any CCCategoryFactory replaces this field through setFactory, so the process
     * name always comes from the most recently constructed factory.
     */
    private static CCCategoryFactory factory = new CCCategoryFactory("");

    public CCCategory(String name) {
        super(name);
    }
    
    /** 
     * Creates CCLoggingEvent's
     */
    protected void forcedLog(String fqn, Priority priority, Object message, Throwable t) {
        // The event reads the process name in its constructor, so each event keeps the name
        // current at logging time.
        LoggingEvent event = new CCLoggingEvent(fqn, this, priority, message, t);
        callAppenders(event);
    }

    /**
     * Gets the process name of the current factory.
     */
    public String getProcessName() {
        return factory.getProcessName();
    }
    
    /**
     * Assigns a new CCCategoryFactory making the necessary changes
     * to the default Heirarchy.
     */
    static void setFactory(CCCategoryFactory aFactory) {
        factory = aFactory;
        // Also installs the factory in the default hierarchy, so categories created from then on
        // are CCCategory.
        Category.defaultHierarchy.setCategoryFactory(aFactory);
    }
}
