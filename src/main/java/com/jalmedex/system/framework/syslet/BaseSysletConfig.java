package com.jalmedex.system.framework.syslet;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.accounting.AccountingManager;
import com.jalmedex.system.framework.accounting.CallAccounting;
import com.jalmedex.system.framework.accounting.ResourceAccounting;
import com.jalmedex.system.framework.counter.Counter;
import com.jalmedex.system.framework.counter.CounterFactory;
import com.obbetec.config.Config;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Parameters are kept by name. A value is resolved from an explicitly set value first, then the
 * system config file, then the parameter's default.
 */
public class BaseSysletConfig implements SysletConfiguration {

    private final Logger logger;
    private String sysletName;
    private String instanceName;

    /**
     * This is a Hashtable, so a null parameter name throws NullPointerException.
     */
    private final Hashtable params = new Hashtable();
    /**
     * Counters, call accounting and resource accounting share this one table. A name used for two
     * kinds fails the cast when the later kind is looked up.
     */
    private final Hashtable counters = new Hashtable();

    private Config sysConfig;
    private static final boolean QUIET = true;    // ignore missing keys

    public BaseSysletConfig() {
        this(null);
    }

    public BaseSysletConfig(String instanceName) {
        this.instanceName = instanceName;
        logger = LogControl.getLogger(this.getClass());
        sysConfig = Config.getSystemConfig(2);
    }

    public final String getSysletName() { return sysletName; }
    public final void setSysletName(String sysletName) { this.sysletName = sysletName; }

    public final String getInstanceName() { return instanceName; }
    public final void setInstanceName(String instanceName) { this.instanceName = instanceName; }

    public void addParameter(String paramName, Object defaultValue) {
        // An existing parameter of the same name is replaced, and any value set on it is lost.
        params.put(paramName, new SysletParameter(paramName, defaultValue));
        if(logger.isDebugEnabled()) {
            StringBuffer buff = new StringBuffer();
            buff.append("Added syslet parameter: ");
            buff.append(paramName);
            buff.append(" value=");
            buff.append(defaultValue);
            logger.debug(buff.toString());
        }
    }

    public void addFileParameter(String paramName, File defaultValue) {
        File fileValue = SysletManager.getInstance().resolveFile(defaultValue);  // resolve relative paths against the base dir
        params.put(paramName, new SysletParameter(paramName, fileValue));
        if(logger.isDebugEnabled()) {
            StringBuffer buff = new StringBuffer();
            buff.append("Added syslet file parameter: ");
            buff.append(paramName);
            buff.append(" value=");
            buff.append(fileValue);
            logger.debug(buff.toString());
        }
    }

    public void addFileParameter(String paramName, String defaultValue) {
        addFileParameter(paramName, new File(defaultValue));
    }

    /**
     * An unknown name is added through addParameter, with the value as its default.
     */
    public void setParameterValue(String paramName, Object value) {
        SysletParameter param = (SysletParameter)params.get(paramName);
        if (param == null) {
            if(logger.isDebugEnabled()) {
                StringBuffer buff = new StringBuffer();
                buff.append("Added parameter: "); 
                buff.append(paramName); 
                buff.append(" value=");
                buff.append(value); 
                logger.debug(buff.toString());
            }
            addParameter(paramName, value);
        } else {
            if(logger.isDebugEnabled()) {
                StringBuffer buff = new StringBuffer();
                buff.append("Set parameter: "); 
                buff.append(paramName); 
                buff.append(" value=");
                buff.append(value); 
                logger.debug(buff.toString());
            }
            param.setValue(value);
        }
    }

    /** Gets the value of the specified parameter. A non-default value set using
     * the setParameterValue method is checked first; if there is no such value,
     * the value from the config file is gotten using key
     * <syslet-name>-<inst-name>/<param-name>, or <syslet-name>/<param-name> if the
     * inst-name is null. If this is not present, the parameter's default value is used. */
    public Object getParameterValue(String paramName) {
        return getParameterValue(paramName, false);
    }

    /** Gets the value of the specified parameter. A non-default value set using
     * the setParameterValue method is checked first; if there is no such value,
     * the value from the config file is gotten using key
     * <syslet-name>-<inst-name>/<param-name>, or <syslet-name>/<param-name> if the
     * inst-name is null. If this is not present, the parameter's default value is used.
     * If nothing is found, and allowNotFound is false, an exception is thrown.
     */
    public Object getParameterValue(String paramName, boolean allowNotFound) {
        // Resolution order: explicitly set value, then config file, then default, then null or an
        // exception.
        SysletParameter param = (SysletParameter)params.get(paramName);
        if ((param != null) && (!param.isDefault())) {
            return param.getValue();
        }

        // For syslet "Foo", instance "a" and param "port", the key is "Foo-a/port". Without an
        // instance it is "Foo/port".
        String paramKey = constructParamKey(paramName);
        String value = sysConfig.getString(paramKey, QUIET);
        if(value == null) {
            if(param != null) {     // not in the config file; fall back to the default value
                return param.getDefaultValue();
            } else if(allowNotFound) {
                return null;
            } else {
                // fatal error
                StringBuffer buff = new StringBuffer();
                buff.append(paramName);
                buff.append(" default value not found");
                throw new IllegalArgumentException(buff.toString());
            }
        } else {    // found value matching the configured param key
            // Config file values always come back as a String, whatever the default's type. The
            // typed getters convert them.
            return value;
        }
    }

    public String getStringParameter(String paramName) {
        return getStringParameter(paramName, false);
    }

    public String getStringParameter(String paramName, boolean allowNotFound) {
        Object obj = getParameterValue(paramName, allowNotFound);
        if(obj == null) {
            return null;
        }
        else if(obj instanceof String) {
            return (String)obj;
        } else {
            return obj.toString();
        }
    }

    public void setStringParameter(String paramName, String paramValue) {
        setParameterValue(paramName, paramValue);
    }

    public boolean getBooleanParameter(String paramName) {
        return getBooleanParameter(paramName, false);
    }

    public boolean getBooleanParameter(String paramName, boolean allowNotFound) {
        Object obj = getParameterValue(paramName, allowNotFound);
        // A missing parameter reads as false when allowNotFound is true.
        if((obj == null) && allowNotFound) {
            return false;
        }
        else if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        } else if(obj instanceof String) {
            // Only "true", ignoring case, gives true. Any other string, such as "yes", gives false
            // without error.
            return Boolean.valueOf((String)obj).booleanValue();
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(paramName);
            buff.append(" is not a boolean: ");
            buff.append(obj);
            throw new IllegalArgumentException(buff.toString());
        }

    }

    public void setBooleanParameter(String paramName, boolean paramValue) {
        setParameterValue(paramName, new Boolean(paramValue));
    }

    public void setBooleanParameter(String paramName, Boolean paramValue) {
        setParameterValue(paramName, paramValue);
    }

    public int getIntegerParameter(String paramName) {
        return getIntegerParameter(paramName, false);
    }

    public int getIntegerParameter(String paramName, boolean allowNotFound) {
        Object obj = getParameterValue(paramName, allowNotFound);
        if((obj == null) && allowNotFound) {
            // A missing parameter reads as 0 when allowNotFound is true, the same as a configured
            // 0.
            return 0;
        }
        else if(obj instanceof Integer) {
            return ((Integer)obj).intValue();
        } else if(obj instanceof String) {
            // A non-numeric string throws NumberFormatException, including one with surrounding
            // spaces such as "80 ".
            return (Integer.valueOf((String)obj)).intValue();
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(paramName);
            buff.append(" is not an integer: ");
            buff.append(obj);
            throw new IllegalArgumentException(buff.toString());
        }
    }

    public void setIntegerParameter(String paramName, int paramValue) {
        setParameterValue(paramName, new Integer(paramValue));
    }

    public void setIntegerParameter(String paramName, Integer paramValue) {
        setParameterValue(paramName, paramValue);
    }

    public File getFileParameter(String paramName) {
        return getFileParameter(paramName, false);
    }

    public File getFileParameter(String paramName, boolean allowNotFound) {
        Object obj = getParameterValue(paramName, allowNotFound);
        if(obj == null) {
            return null;
        }
        if(obj instanceof File) {
            return (File)obj;
        } else if(obj instanceof String) {
            // Strings, for example from the config file, are resolved against the server base dir
            // on every call.
            return SysletManager.getInstance().resolveFile((String)obj);
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(paramName);
            buff.append(" is not a File: ");
            buff.append(obj);
            throw new IllegalArgumentException(buff.toString());
        }
    }

    public void setFileParameter(String paramName, String paramValue) {
        // The File overload below resolves it against the base dir before storing it.
        setFileParameter(paramName, new File(paramValue));
    }

    public void setFileParameter(String paramName, File file) {
        setParameterValue(paramName, SysletManager.getInstance().resolveFile(file));
    }


    /** 
     * @param counterName name of the counter; created on first use
     */
    public Counter getCounter(String counterName) {
        // The counter is created on first use and cached for the life of this configuration.
        Counter counter = (Counter)counters.get(counterName);
        if(counter == null) {
            counter = CounterFactory.createIntCounter(counterName, true);
            counters.put(counterName, counter);
        }

        return counter;
    }

    public CallAccounting getCallCounter(String accountName) {
        CallAccounting callCounter = (CallAccounting)counters.get(accountName);
        if(callCounter == null) {
            callCounter = AccountingManager.getCallAccounting(accountName);
            counters.put(accountName, callCounter);
        }
        return callCounter;
    }

    public ResourceAccounting getResourceUsageCounter(String accountName) {
        ResourceAccounting usageCounter = (ResourceAccounting)counters.get(accountName);
        if(usageCounter == null) {
            usageCounter = AccountingManager.getResourceAccounting(accountName);
            counters.put(accountName, usageCounter);
        }
        return usageCounter;
    }

    public String[] getParamSummary() {
        // Element order follows Hashtable enumeration, not the order in which parameters were
        // added.
        String[] paramSummary = new String[params.size()];
        StringBuffer buff = new StringBuffer(200);
        int i = 0;
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            buff.setLength(0);
            String key = (String)e.nextElement();
            SysletParameter param = (SysletParameter)params.get(key);
            buff.append(param.getName());
            buff.append("=");
            buff.append(getParameterValue(key));
            paramSummary[i++] = buff.toString();
        }
        return paramSummary;
    }

    public Properties getParamProperties() {
        Properties props = new Properties();

        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            SysletParameter param = (SysletParameter)params.get(e.nextElement());
            String key = param.getName();
            // Every parameter value must be non-null here, or toString throws
            // NullPointerException.
            String value = getParameterValue(key).toString();
            props.setProperty(key, value);
        }
        return props;
    }

    /**
     * Parse args passed from the command line in the form "-param=value"
     * or "-param value". Only parameters that are already known are set.
     */
    public void parseParams(String[] args) {
        // Forms accepted: "-port=80", "-port= 80" and "-port 80". Args not starting with "-", and
        // a lone "-", are skipped. A trailing "-port" with nothing after it gets "".
        String arg;
        String argName;
        String argValue;
        int equalsPos;
        for (int i = 0; i < args.length; i++) {
            arg = args[i];
            if (arg.startsWith("-") && (arg.length() > 1)) {
                // arg starts with a dash followed by a name
                argName = arg.substring(1);
                equalsPos = argName.indexOf("=");
                if (equalsPos > 0) {
                    // -param=value
                    if (equalsPos + 1 < argName.length()) {   // param=value
                        argValue = argName.substring(equalsPos + 1);
                    }
                    // -param= value
                    else {
                        // the next arg is the value
                        if (i + 1 < args.length) {
                            argValue = args[i + 1];
                            i++; // skip the value in the main loop
                        } else { // no value -- shouldn't happen
                            argValue = "";
                        }
                    }
                    // The name is cut at the '=' only in the "-param=value" forms.
                    argName = argName.substring(0, equalsPos);
                }
                // -param value; the next arg is taken only for a known parameter, so flags such
                // as "-v" leave it alone
                else if (params.containsKey(argName) && i + 1 < args.length) {
                    argValue = args[i + 1];
                    i++;
                } else { // no value -- shouldn't happen
                    argValue = "";
                }

                // Unknown names are ignored. loadSyslet calls this right after constructing the
                // config, so only parameters added by the config's constructor can be set from args.
                if (params.containsKey(argName)) {
                    setParameterValue(argName, argValue);
                }
            }
        }
    }

    /**
     * The key is built from the current syslet and instance names. Before setSysletName is called,
     * the key begins with "null".
     */
    String constructParamKey(String paramName) {
        StringBuffer sysletKey = new StringBuffer(200);

        sysletKey.append(sysletName);
        if(instanceName != null) {
            sysletKey.append("-");
            sysletKey.append(instanceName);
        }
        sysletKey.append("/");
        sysletKey.append(paramName);
        return sysletKey.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("SysletConfiguration[ ");
        String[] paramSumm = getParamSummary();
        for(int i = 0; i < paramSumm.length; i++) {
            sb.append(paramSumm[i]);
            sb.append(" ");
        }
        sb.append("]");
        return sb.toString();
    }

}
