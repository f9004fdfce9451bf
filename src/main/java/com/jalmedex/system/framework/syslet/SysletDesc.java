package com.jalmedex.system.framework.syslet;

/**
 * Descriptor for a Syslet: its name, instance name, syslet class
 * and configuration class. Used to load a syslet.
 *
 */
public class SysletDesc {
    /**
     * addSyslet uses this as both the syslet name and the configuration name.
     */
    private String name;
    /**
     * May be null, in which case no instance suffix is used in names or config keys.
     */
    private String instanceName;
    private Class sysletClass;
    /**
     * Must implement SysletConfiguration, otherwise loadSyslet throws SysletException.
     */
    private Class sysletConfigClass;

    /**
     * Creates a descriptor without an instance name.
     *
     * @param name      The name of the syslet.
     * @param sysletClass the syslet implementation class
     * @param sysletConfigClass the syslet configuration class
     */
    public SysletDesc(String name, Class sysletClass, Class sysletConfigClass) {
        this(name, null, sysletClass, sysletConfigClass);
    }

    public SysletDesc(String name, String instanceName, Class sysletClass, Class sysletConfigClass) {
        this.name = name;
        this.instanceName = instanceName;
        this.sysletClass = sysletClass;
        this.sysletConfigClass = sysletConfigClass;
    }

    public String getName() {
        return name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Class getSysletClass() {
        return sysletClass;
    }

    public Class getSysletConfigClass() {
        return sysletConfigClass;
    }

}
