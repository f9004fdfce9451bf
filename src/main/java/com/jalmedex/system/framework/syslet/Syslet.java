package com.jalmedex.system.framework.syslet;

import com.jalmedex.logger.Logger;

/**
 * Interface for a Syslet.
 *
 */
public interface Syslet {
    /**
     * BaseSyslet.getName joins the names with a literal "-". SysletManager.getSyslet(name,
     * instance) joins them with this constant, so the two must match.
     */
    String NAME_SEP = "-";

    /** Initialises this syslet
     * @param cfg configuration for this instance of the syslet
     * @throws SysletException
     */
    void init(SysletConfiguration cfg) throws SysletException;

    /**
     * Clean up any resources held by this syslet.
     * Called when the syslet is being shutdown
     * @throws SysletException
     */
    void close() throws SysletException;

    /**
     * Set configuration for this instance of the syslet
     * @param cfg the configuration
     */
    void setConfig(SysletConfiguration cfg);

    /** Gets current configuration for this instance of the syslet
     * @return the configuration
     */
    SysletConfiguration getConfig();

    /**
     * Returns an identifying name for the syslet.
     */
    String getName();

    /**
     * Sets an identifying name for the syslet.
     */
    void setName(String name);

    /**
     * Gets the instance name
     * @return the instance name; may be null
     */
    String getInstanceName();

    /**
     * Sets the instance name for this syslet
     * This is used to create different instances of the same syslet
     * for use in the same server.
     */
    void setInstanceName(String instanceName);

    String getDescription();

    /**
     * BaseSyslet returns the configuration's parameter summary here, one "name=value" string per
     * parameter.
     */
    String[] getParamInfo();

    /**
     * Sets the debug level for the syslet
     * The meaning of various debug levels is left
     * to the particular implementation
     */
    void setDebug(int debugLevel);
    /**
     * Returns the level last set, which is 0 in BaseSyslet unless changed.
     */
    int getDebug();

    /**
     * BaseSyslet throws InternalError rather than returning null when no logger can be obtained.
     */
    Logger getLogger();

    //----------------------------------------
    // These methods allow syslets to be notified of server housekeeping
    // events. Implementation is optional.

    /**
     * Retrieve a <tt>Runnable</tt> hourly job
     * to be run once an hour.
     * @return Runnable object whose run method will
     * be run hourly. Null if there is none.
     */
    Runnable getHourlyJob();

    /**
     * Retrieve a <tt>Runnable</tt> daily job
     * to be run once a day.
     * @return Runnable object whose run method will
     * be run daily. Null if there is none.
     */
    Runnable getDailyJob();

    /**
     * Retrieve a <tt>Runnable</tt> weekly job
     * to be run once a week.
     * @return Runnable object whose run method will
     * be run weekly. Null if there is none.
     */
    Runnable getWeeklyJob();

    /**
     * Retrieve a <tt>Runnable</tt> monthly job
     * to be run once a month.
     * @return Runnable object whose run method will
     * be run monthly. Null if there is none.
     */
    Runnable getMonthlyJob();
}
