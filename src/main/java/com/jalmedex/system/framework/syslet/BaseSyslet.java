package com.jalmedex.system.framework.syslet;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Base implementation of a <tt>Syslet</tt>.
 *
 */
public abstract class BaseSyslet implements Syslet {

    /**
     * Debug level for this syslet. SysletManager.addSyslet sets it to 1 during init when initDebug
     * is true, then back to 0.
     */
    protected int DEBUG = 0;

    private String name;
    private String instanceName = null;
    private SysletConfiguration config;
    private Logger logger;

    protected BaseSyslet() {
        // The default name is the fully qualified class name, until setName replaces it.
        name = this.getClass().getName();
    }

    public final String getInstanceName() { return instanceName; }
    public final void setInstanceName(String instanceName) { this.instanceName = instanceName; }

    public abstract void init(SysletConfiguration config) throws SysletException;

    public void close() throws SysletException { }

    public final SysletConfiguration getConfig() { return config; }
    public final void setConfig(SysletConfiguration cfg) { this.config = cfg; }

    /**
     * The result is the base name, or the base name, "-" and the instance name. For example "Foo"
     * with instance "a" gives "Foo-a". SysletManager.getSyslet matches against this combined form.
     */
    public final String getName() {
        if(instanceName == null) {
            return name;
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(name);
            buff.append("-");
            buff.append(instanceName);
            return buff.toString();
        }
    }
    public final void setName(String name) { this.name = name; }

    public abstract String getDescription();

    /**
     * setConfig must have been called first, because config is null until then.
     */
    public String[] getParamInfo() { return config.getParamSummary(); }

    public void setDebug(int debugLevel) {
        DEBUG = debugLevel;
    }

    public int getDebug() { return DEBUG; }

    /**
     * The logger is looked up once, under getName(). If it is first called before setInstanceName,
     * a logger keyed on the bare name stays cached.
     */
    public Logger getLogger() {
        if (logger == null) {
            logger = LogControl.getLogger(getName());
        }
        if(logger == null) {
            throw new InternalError("Unable to get logger for syslet: " + getName());
        }
        return logger;
    }

    /**
     * Retrieve a <tt>Runnable</tt> hourly job
     * to be run once an hour.
     * @return Runnable object whose run method will
     * be run hourly. Null if there is none.
     */
    public Runnable getHourlyJob() { return null; }

    /**
     * Retrieve a <tt>Runnable</tt> daily job
     * to be run once a day.
     * @return Runnable object whose run method will
     * be run daily. Null if there is none.
     */
    public Runnable getDailyJob() { return null; }

    /**
     * Retrieve a <tt>Runnable</tt> weekly job
     * to be run once a week.
     * @return Runnable object whose run method will
     * be run weekly. Null if there is none.
     */
    public Runnable getWeeklyJob() { return null; }

    /**
     * Retrieve a <tt>Runnable</tt> monthly job
     * to be run once a month.
     * @return Runnable object whose run method will
     * be run monthly. Null if there is none.
     */
    public Runnable getMonthlyJob() { return null; }

}
