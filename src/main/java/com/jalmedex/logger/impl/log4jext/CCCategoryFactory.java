package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Category;
import org.apache.log4j.spi.CategoryFactory;

/**
 * Overrides the default Log4j CategoryFactory class to return
 * instances of <code>CCCategory</code> instead of the
 * default <code>Category</code> instances.
 */
public class CCCategoryFactory implements CategoryFactory {
    private String processName;

    /**
     * Constructs a new CCCategoryFactory with a blank
     * 'process' name.
     */
    public CCCategoryFactory() {
        this("");
    }

    /**
     * Constructs a new CCCategoryFactory with the given
     * 'process' name.
     */
    public CCCategoryFactory(String aProcessName) {
        setProcessName(aProcessName);
        
        // Every construction installs this factory globally, replacing the previous one both for
        // the process name and for category creation.
        CCCategory.setFactory(this);
    }
    
    /**
     * Called by the hierarchy, so the categories it creates log through CCCategory.forcedLog.
     */
    public Category makeNewCategoryInstance(String name) {
        return new CCCategory(name);
    }

    /**
     * Gets the 'process' name
     */
    public String getProcessName() {
        return processName;
    }
    
    /**
     * Changes the 'process' name.  If <code>null</code> is passed in
     * then the name is changed to an empty string.
     */
    public void setProcessName(String aProcessName) {
        // Null is stored as an empty string, so getProcessName never returns null.
        processName = (aProcessName == null) ? "" : aProcessName;
    }   
}
