package com.jalmedex.system.framework.syslet;

import com.jalmedex.system.framework.accounting.CallAccounting;
import com.jalmedex.system.framework.accounting.ResourceAccounting;
import com.jalmedex.system.framework.counter.Counter;

import java.io.File;

/**
 * Per-instance syslet configuration. Config file keys are built from the syslet name, optional
 * instance name and parameter name.
 */
public interface SysletConfiguration {
    public static final String DEFAULT_INSTANCE = "default";

    /**
     * Gets configuration name.
     */
    public String getSysletName();

    /**
     * Sets configuration name.
     */
    public void setSysletName(String sysletName);

    /**
     * Gets the instance name; may be null.
     */
    public String getInstanceName();

    /**
     * Sets the instance name for this syslet configuration
     * This is used to create different instances of the same syslet
     * for use in the same server.
     */
    public void setInstanceName(String instanceName);

    // Parameter access -- may not necessarily be implemented as an actual hashtable

    /** Adds a parameter
     * @param paramName name of parameter
     * @param defaultValue  default value; also determines the type of the parameter. Must not be null.
     */
    public void addParameter(String paramName, Object defaultValue);

    /**
     * Sets the value of the specified parameter; if the param isn't present, it will be added as by addParameter.
     */
    public void setParameterValue(String paramName, Object value);

    /**
     * Gets the value of the specified parameter.
     */
    public Object getParameterValue(String paramName);

    /**
     * Gets the value of the specified parameter.
     */
    public Object getParameterValue(String paramName, boolean allowNotFound);

    // convenience methods for string parameters
    public String getStringParameter(String paramName);
    /**
     * With allowNotFound true, a missing parameter returns null instead of throwing
     * IllegalArgumentException.
     */
    public String getStringParameter(String paramName, boolean allowNotFound);

    // convenience methods for boolean parameters
    public boolean getBooleanParameter(String paramName);
    /**
     * With allowNotFound true, a missing parameter reads as false.
     */
    public boolean getBooleanParameter(String paramName, boolean allowNotFound);

    // convenience methods for integer parameters
    public int getIntegerParameter(String paramName);
    /**
     * With allowNotFound true, a missing parameter reads as 0.
     */
    public int getIntegerParameter(String paramName, boolean allowNotFound);

    /**
     * Like add/get/setParameter except that the value is converted to an absolute Filepath:
     * If set/added value is relative, it is made absolute relative to the app base dir.
     */
    public void addFileParameter(String paramName, File defaultValue);
    /**
     * The String is wrapped in a File and then resolved the same way.
     */
    public void addFileParameter(String paramName, String defaultValue);
    public File getFileParameter(String paramName);
    /**
     * Returns null for a missing parameter when allowNotFound is true.
     */
    public File getFileParameter(String paramName, boolean allowNotFound);

    // Counter access
    public Counter getCounter(String counterName);

    /**
     * Looked up by account name on first use and then cached. The name must not clash with a
     * counter or resource account name.
     */
    public CallAccounting getCallCounter(String accountName);

    /**
     * Cached by name in the same way as getCallCounter.
     */
    public ResourceAccounting getResourceUsageCounter(String accountName);

    /**
     * Get a summary of the parameter values
     * @return String array with each element in the form
     *   name=value
    */
    public String[] getParamSummary();

    /**
     * Parses program args to set parameter values
     */
    public void parseParams(String[] progArgs);
}
