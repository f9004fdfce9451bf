package com.jalmedex.system.framework.syslet;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;
import com.jalmedex.utils.FileUtilities;

import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Stack;

/**
 * The <tt>SysletManager</tt> loads, registers and shuts down
 * the syslets of the server.
 *
 */
public class SysletManager {

    private static final Logger logger = LogControl.getLogger("system.framework.SysletManager");

    /**
     * Syslets in registration order. shutdown pops them, so the last registered is closed first.
     */
    private Stack syslets = new Stack();
    private boolean shutdownInProgress = false;
    private File baseDir;

    private static SysletManager instance = new SysletManager();

    private SysletManager() {
        // "." is resolved against the working directory when the singleton is created.
        _setBaseDir(new File(".")); // default
    }

    public static SysletManager getInstance() {
        return instance;
    }

    /**
     * Resolves the path of the specified file name.
     */
    public File resolveFile(String fileName) {
        return resolveFile(new File(fileName));
    }

    /**
     * Resolves the path of the specified <tt>File</tt> relative to
     * the base directory of the server.
     */
    public File resolveFile(final File file) {
        // A relative path is prefixed with the base dir. For example, base "/srv/app" and
        // "conf/x.xml" give "/srv/app/conf/x.xml". Absolute paths are kept as they are.
        File f;
        if(!file.isAbsolute()) {
            String relPath = file.getPath();
            StringBuffer tmpPath = new StringBuffer();
            tmpPath.append(getBaseDir().getAbsolutePath());
            tmpPath.append(File.separator);
            tmpPath.append(relPath);

            f = new File(tmpPath.toString());
        } else {
            f= file;
        }
        return FileUtilities.makeAbsolute(f);
    }

    /**
     * Sets the base directory of the server.
     */
    public void setBaseDir(File base) {
        // File parameters already stored are not re-resolved against the new base dir.
        _setBaseDir(base);
        logger.info("Set server base dir to " + baseDir.getAbsolutePath());
    }

    /** For internal use only */
    private void _setBaseDir(File base) {
        baseDir = FileUtilities.makeAbsolute(base);
    }

    /**
     * Gets the base directory of the server.
     */
    public File getBaseDir() {
        return baseDir;
    }

    /**
     * Invokes the shutdown methods for all subsystems.
     */
    public void shutdown() {
        logger.info("Shutting down all syslet subsystems");
        // While this is set, registration throws and getSyslet returns null.
        shutdownInProgress = true;
        // Popping empties the stack, so after shutdown no syslets remain registered.
        while (!syslets.isEmpty()) {
            Syslet syslet = (Syslet)syslets.pop();
            logger.info("Shutting down subsystem: "+syslet.getName());
            try {
                syslet.close();
            } catch (SysletException se) {
                // A failing close is logged and the remaining syslets are still closed.
                logger.error("Error closing syslet "+syslet.getName()+" -- SKIPPING",se);
            } catch (Throwable err) {
                logger.error("Error closing syslet "+syslet.getName()+" -- SKIPPING",err);
            }
        }
        // Cleared so that syslets can be registered again afterwards.
        shutdownInProgress = false;
    }

    /**
     * Registers the specified syslet.
     *
     * @param name      The name of the subsystem to be registered.
     * @param syslet    an instance of a class which implements a Syslet.
     * @throws SysletException
     */
    public synchronized void registerSyslet(String name, Syslet syslet)
            throws SysletException {
        if (shutdownInProgress) {
            throw new SysletException("Shutdown is in progress");
        }

        // (instance) name can now be retrieved from syslet
        syslets.addElement(syslet);
    }

    /**
     * Adds a Syslet.
     * @param name
     * @param instanceName anything that identifies this instance of the syslet.
     *  For use in building the config keys for this syslet. May be null,
     *  in which case no instance name will be used.
     * @param initDebug    set to true to turn debugging on while
     *    the syslet is initialised
     * @throws SysletException
     */
    public void addSyslet(String name, String instanceName, Syslet syslet
                        , SysletConfiguration config, boolean initDebug)
                   throws SysletException {
        if (shutdownInProgress) {
            throw new SysletException("Shutdown is in progress");
        }

        // register this syslet
        try {
            // Names are set before init, so config keys, getName and getLogger inside init see the
            // instance-qualified name.
            syslet.setName(name);
            config.setSysletName(name);
            // A null instance name leaves whatever instance name the config already holds.
            if(instanceName != null) {
                config.setInstanceName(instanceName);
                syslet.setInstanceName(instanceName);
            }

            if(initDebug) syslet.setDebug(1);
            syslet.setConfig(config);
            syslet.init(config);

            // A syslet is registered only after init succeeds. A failed one is never closed by
            // shutdown, and its debug level stays at 1.
            registerSyslet(name,syslet);
            // This resets the level to 0 even if init set a different one.
            if(initDebug) syslet.setDebug(0);
            logger.info("Initialised subsystem: "+name);
        } catch (SysletException se) {
            logger.error("Error initialising syslet "+name,se);
            // A SysletException is rethrown unchanged. Anything else is wrapped.
            throw se;  // no change
        } catch (Throwable err) {
            logger.error("Error initialising syslet "+name,err);
            throw new SysletException("Unexpected error initialising syslet "+name,err);
        }
    }

    /**
     * Loads and initialises the specified syslet. You would typically call this
     * several times to load multiple instances of the same syslet.
     *
     * @param item
     * @param progArgs  Parameters to pass to initialise the syslet. The values
     *      set here take precedence over any values set in the config file.
     * @param initDebug    set to true to turn debugging on while
     *    the syslet is initialised
     * @throws SysletException
     */
    public void loadSyslet(SysletDesc item, String[] progArgs, boolean initDebug)
              throws SysletException {

        SysletConfiguration sysletConfig;
        // try instantiate the config class
        try {
            sysletConfig = (SysletConfiguration)ClassUtilities.createInstance(item.getSysletConfigClass());
        } catch (ClassNotFoundException cnfe) {
            throw new SysletException("Cannot create syslet " +
                             item.getSysletConfigClass().getName() +
                             " - " + cnfe);
        } catch (ClassCastException cce) {
            throw new SysletException("Class " +
                             item.getSysletConfigClass().getName() +
                             " is not a SysletConfiguration");
        }

        // Args are parsed before the syslet exists. Values set here take precedence over the
        // config file because they are no longer defaults.
        sysletConfig.parseParams(progArgs);

        // try instantiate the Syslet
        Syslet syslet;
        try {
            syslet = (Syslet)ClassUtilities.createInstance(item.getSysletClass());
        } catch (ClassNotFoundException cnfe) {
            throw new SysletException("Cannot create syslet " +
                             item.getName() +
                             " - " + cnfe);
        } catch (ClassCastException cce) {
            throw new SysletException("Class " +
                             item.getSysletClass().getName() +
                             " is not a Syslet type");
        }

        addSyslet(item.getName(),item.getInstanceName(), syslet, sysletConfig, initDebug);
    }

    /**
     * Gets the syslet for the specified name.
     */
    public synchronized Syslet getSyslet(String name) {
        // Returns null during shutdown, as it does for an unknown name.
        if (shutdownInProgress) {
            logger.warning("Syslet shutdown is in progress");
            return null;
        }
        Syslet syslet;
        for (Enumeration e = syslets.elements(); e.hasMoreElements(); ) {
            syslet = (Syslet)e.nextElement();
            // The full name is matched, e.g. "Foo-a" for an instance. A null name throws
            // NullPointerException.
            if (name.equals(syslet.getName())) {
                return syslet;
            }
        }
        logger.warning("Syslet "+name+" not found");
        return null;
    }

    /** Gets the syslet with the specified name and instance name */
    public Syslet getSyslet(String sysletName, String instanceName) {
        // ("Foo", "a") gives "Foo-a". A null instance gives "Foo-null", so use the one-argument
        // form when there is no instance.
        return getSyslet(sysletName + Syslet.NAME_SEP + instanceName);
    }

    /**
     * Sets the debug level for the named syslet
     * The meaning of various debug levels is left
     * to the particular implementation
     */
    public void setDebug(String sysletName, int debugLevel) {
        Syslet s = getSyslet(sysletName);
        if(s != null) {
            s.setDebug(debugLevel);
            logger.info("Set debug level to " + debugLevel + " for " + sysletName);
        } else {
            logger.warning("Unable to set debug level: Cannot locate syslet " + sysletName);
        }
    }

    /**
     * Sets the global debug level
     * The meaning of various debug levels is left
     * to the particular implementation
     */
    public void setDebug(int debugLevel) {
        for (Enumeration e = syslets.elements(); e.hasMoreElements();) {
            Syslet syslet = (Syslet)e.nextElement();
            syslet.setDebug(debugLevel);
        }
    }
    
    /**
     * Dumps the current configurations for all syslets to the specified writer
     */
    public void dumpConfigs(PrintWriter out
    ) {
        for (Enumeration e = syslets.elements(); e.hasMoreElements();) {
            Syslet syslet = (Syslet)e.nextElement();
            String name = syslet.getName();
            SysletConfiguration sysletConfig = syslet.getConfig();

            // write out the config for syslet '<name>'
            out.println("<" +  name + ">");
            // getConfig() must be non-null, which addSyslet guarantees for syslets it registers.
            String[] params = sysletConfig.getParamSummary();
            for(int i = 0; i < params.length; i++) {
                out.println(params[i]);
            }
            out.println("</" + name + ">");
        }
    }

    private String makeSysletName(String name, String instanceName) {
        if(instanceName == null || instanceName.trim().length() == 0) { // treat null and empty the same
            return name;
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(name);
            buff.append(Syslet.NAME_SEP);
            buff.append(instanceName);
            return buff.toString();
        }
    }

    //----------------------------------------
    // These methods allow syslets to be notified of server housekeeping
    // events. Default (empty) jobs are provided by BaseSyslet.

    /**
     * Invoke the daily jobs for all syslets. This just calls the getDailyJob method
     * on each syslet and then invokes the returned Runnable, if any.
     */
    public void runDailyJobs() {
        for (Enumeration e = syslets.elements(); e.hasMoreElements();) {
            Syslet syslet = (Syslet)e.nextElement();
            // Jobs run one after another on the calling thread. A failure in one does not stop the
            // rest.
            Runnable job = syslet.getDailyJob();
            if(job != null) {
                runHousekeepingJob(syslet.getName(), job, "daily");
            }
        }
    }

    /**
     * Runs weekly jobs the same way runDailyJobs runs daily ones.
     */
    public void runWeeklyJobs() {
        for (Enumeration e = syslets.elements(); e.hasMoreElements();) {
            Syslet syslet = (Syslet)e.nextElement();
            Runnable job = syslet.getWeeklyJob();
            if(job != null) {
                runHousekeepingJob(syslet.getName(), job, "weekly");
            }
        }
    }

    /**
     * Runs monthly jobs the same way runDailyJobs runs daily ones.
     */
    public void runMonthlyJobs() {
        for (Enumeration e = syslets.elements(); e.hasMoreElements();) {
            Syslet syslet = (Syslet)e.nextElement();
            Runnable job = syslet.getMonthlyJob();
            if(job != null) {
                runHousekeepingJob(syslet.getName(), job, "monthly");
            }
        }
    }

    /** Invokes the specified job with exception wrapping and simple logging.
     *
     * @param name  name of syslet
     * @param job   the job to run
     * @param jobType   eg "daily", "weekly", for use in messages
     */
    public void runHousekeepingJob(String name, Runnable job, String jobType) {
        logger.info("Running " +  jobType + " job for " + name);
        // Throwable is caught, including Errors, so that one job cannot stop the loop over the
        // remaining syslets.
        try {
            job.run();
            logger.info("Finished " + jobType + " job for " + name +" successfully");
        } catch (Throwable err) {
            logger.error("Error during "  + jobType + " job for " + name, err);
            logger.warning("Finished " + jobType + " job for " + name +" ** WITH ERRORS **");
        }
    }


}
