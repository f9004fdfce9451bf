package com.jalmedex.system.framework.server;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.LogPrintStream;
import com.jalmedex.logger.Logger;
import com.jalmedex.system.framework.logging.LogSyslet;
import com.jalmedex.system.framework.logging.LogSysletConfig;
import com.jalmedex.system.framework.syslet.SysletDesc;
import com.jalmedex.system.framework.syslet.SysletException;
import com.jalmedex.system.framework.syslet.SysletManager;
import com.jalmedex.utils.Assert;
import com.jalmedex.utils.thread.DustmanThread;
import com.jalmedex.utils.thread.ThreadLister;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Main startup class for a modular server. Subclasses supply the
 * subsystems to load; this class sets up system properties, logging,
 * the subsystems and the periodic housekeeping jobs.
 */

public abstract class Main implements Runnable  {

  private static final Logger logger = LogControl.getLogger(Main.class.getName());

  public static final String ORCAS_HOME = "orcas.home";

  public static final String CONFIG_DIR = "capeconnect.config.dir";

  public static final String MIN_JAVA_VERSION = "1.2.2";

  /**
   * Static because the static setupSysProperties/parseParams state is shared; set only by
   * -forceVersion.
   */
  private static boolean forceVersion = false;

  static final long MB = 1024 * 1024;

  private String[] args;

  boolean allowExit = true;

  boolean startupOK = false;

  boolean debug = false;

  boolean initDebug = false;

  boolean listDebug = false;

  /**
   * Already true by default, so -v only adds the LogControl verbose setting.
   */
  boolean verbose = true;

  private DustmanThread dustmanThread;

  /**
   * Static, so all instances share one scheduler thread for housekeeping.
   */
  static final ClockDaemon clockDaemon =  new ClockDaemon();

  SysletManager sysletManager;

  static LogSysletConfig logConfig;

  static LogSyslet logSyslet;

  final int MAX_SHUTDOWN_WAIT = 10000; // millisecs

  /**
   * Full constructor.
   * @param args Array of parameters passed to the main()
   * method; see subclasses for details on
   * the options available.
   */

  public Main(String[] args) {

    this.args = args;

    // Must run first: a -D argument may set orcas.home or capeconnect.config.dir, which are read
    // just below.
    setupSysProperties(args);

    // if present, configure global JAXP settings path
    XmlUtils.initJaxpSettings();

    // initialise the SysletManager
    sysletManager = SysletManager.getInstance();

    // set the base directory for subsystems to use
    String serverHome = System.getProperty(ORCAS_HOME);

    if (serverHome != null) {
      File serverHomeDir = new File(serverHome);

      // A missing home directory is only warned about; the SysletManager base directory is then
      // left unset.
      if (serverHomeDir.exists()) {
        sysletManager.setBaseDir(serverHomeDir);
      }
      else {
        logger.warning("Server home directory "+serverHomeDir.getAbsolutePath()+" does not exist - ignoring");
      }
    }

    // report the config directory, if one is given
    String configDirName = System.getProperty(CONFIG_DIR);

    if (configDirName != null) {
      File configDir = new File(configDirName);

      // The config directory is only reported here, not passed to the SysletManager.
      if (configDir.exists()) {
        logger.info("Server config directory="+configDir.getAbsolutePath());
      }
      else {
        logger.warning("Server config directory "+configDir.getAbsolutePath()+" does not exist - ignoring");
      }
    }

    // Debug flags are loaded before parseParams so that -debuglevel applies its level to flags
    // already in memory.
    loadDebugFlags();

    parseParams(args);

    // Runs after parseParams so that -forceVersion and -verbose are already known.
    checkJavaVersion(MIN_JAVA_VERSION);

  }

  /**
   * Parse any parameters before initialising the startup class.
   * @param args Array of parameters passed to the main()
   * method; see subclasses for details on
   * the options available.
   */

  public void parseParams(String[] args) {

    // Unrecognised arguments are skipped, since the same array is also handed to the log config
    // and to each subsystem.
    for (int i = 0; i < args.length; i++) {

      // verbose output during start-up

      if (args[i].equalsIgnoreCase("-v") || args[i].equalsIgnoreCase("-verbose")) {
        verbose = true;
        LogControl.setVerboseInfoEnabled();
      }

      // request debug while initialing subsystems

      else if (args[i].equalsIgnoreCase("-debug")) {
        debug = true;
      }

      else if (args[i].equalsIgnoreCase("-initdebug")) {
        initDebug = true;
      }

      else if (args[i].equalsIgnoreCase("-debuglevel")) {
        // A trailing -debuglevel with no value is ignored; otherwise the value is consumed so the
        // loop does not read it as an option.
        if (i + 1 < args.length) {
          String debugLevelString = (String) args[i + 1];
          i++;
          int debugLevel = DebugControl.parseDebugLevel("default", debugLevelString);
          DebugControl.setAllDebugLevels(debugLevel);
          // Any level above zero also turns on debug logging for every logger.
          if (debugLevel > 0) {
            LogControl.setDebugEnabledForAll();
          }
        }
      }

      else if (args[i].equalsIgnoreCase("-forceVersion")) {
        forceVersion = true;
      }

      // list debug flags on startup
      else if (args[i].equalsIgnoreCase("-listdebug")) {
        listDebug = true;
      }
    }

  }

  /**
   * Set up system properties from command-line
   * Parameters of the form "-D variable=value"
   * are used to set system-wide properties.
   * @param args Array of parameters passed to the main() method
   */

  public static void setupSysProperties(String[] args) {

    // Set up system properties

    Properties sysProps = System.getProperties();
    String evName, evValue;
    final String EQUALS = "=";

    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-D")) {
        if (args[i].indexOf(EQUALS)!=-1) {
          // With "=" as the delimiter, "-Dfoo=bar" sets foo to "bar"; only the text up to a second
          // "=" is kept, so "-Da=b=c" sets a to "b"; "-Dfoo=" sets foo to "".
          StringTokenizer st = new StringTokenizer(args[i], EQUALS);
          evName = st.nextToken();
          evName = evName.substring(2);
          evValue = st.hasMoreTokens() ? st.nextToken() : "";
        }
        else {
          // The "-Dname value" form consumes the next argument as the value, e.g. "-Dfoo bar" sets
          // foo to "bar".
          evName = args[i].substring(2);
          if (i+1 < args.length) {
            ++i;
            evValue = args[i];
          }
          else {
            logger.warning("Missing value for variable name "+evName+" - assuming blank");
            evValue = "";
          }
        }
        sysProps.put(evName,evValue);
        logger.info("Set system property "+evName+"="+evValue);
      }
    }

  }

  /**
   * load debug flags for the subystems into memory
   */

  protected void loadDebugFlags() {
    DebugControl.init();
  }

  /**
   * Verify that we are running on an appropriate version of Java by comparing
   * the version system property with the minimum version supplied.
   * This implementation simply exits if the version is too low.
   */

  protected void checkJavaVersion(String minJavaVersion) {

    String jvmVer = System.getProperty("java.version");

    // Compares the version strings character by character, e.g. "1.2.1" is too low while "1.3.0"
    // passes.
    if (minJavaVersion.compareTo(jvmVer) > 0) {

      logger.info(getSystemSummary());
      if (forceVersion) {
        logger.fatal("JAVA VERSION IS TOO LOW  - required="+minJavaVersion+" or later, actual="+jvmVer);
        logger.warning("Java version override specified - THIS MAY HAVE UNEXPECTED SIDE EFFECTS!");
      }
      else {
        logger.fatal("Unusable java version - required="+minJavaVersion+" or later, actual="+jvmVer);
        // cannot allow startup with this java version !!
        System.exit(1);
      }
    }
    else {

      if (verbose) {
        logger.info(getSystemSummary());
      }
    }

  }

  /**
   * get a summary of OS, Java and Memory settings.
   */

  protected String getSystemSummary() {
    String osName = System.getProperty("os.name");
    String osVer = System.getProperty("os.version");
    String osArch = System.getProperty("os.arch");
    String osInfo = "Operating system: "+osName+" "+osVer+" "+osArch;

    String jvmVer = System.getProperty("java.version");
    String jvmInfo = System.getProperty("java.vm.info");
    String jvmVendor = System.getProperty("java.vm.vendor");
    String javaInfo = "Java version: "+jvmVer+" ("+jvmInfo+") "+jvmVendor;

    long totalMem = Runtime.getRuntime().totalMemory();
    long freeMem = Runtime.getRuntime().freeMemory();
    // Integer division truncates, e.g. 268,435,456 bytes shows as 256MB and anything under 1 MB
    // shows as 0MB.
    String memoryInfo = "Memory: total="+(totalMem/MB)+"MB"+" free="+(freeMem/MB)+"MB";
    String sysSummary = "System summary: "+"\n "+osInfo+" \n "+javaInfo+" \n "+memoryInfo;

    return sysSummary;
  }

  /**
   * return the original command-line args that called the startup class
   */

  public String[] getArgs() {
    // Returns the stored array itself, which is the same array later given to the log config and
    // the subsystems.
    return args;
  }

  /**
   * return true if requested debug startup.
   */

  public boolean getInitDebug() {
    return initDebug;
  }

  /**
   * return true if requested debug.
   */

  public boolean getDebug() {
    return debug;
  }

  public boolean getListDebug() {
    return listDebug;
  }

  public boolean getAllowExit() {
    return allowExit;
  }

  public void setAllowExit(boolean allowExit) {
    this.allowExit = allowExit;
  }

  /**
   * Return true if the server startup went OK,
   * false otherwise.
   */

  public synchronized boolean getStartupOK() {
    return startupOK;
  }

  /**
   * Set flag indicating that the server startup has succeeded.
   */

  public synchronized void setStartupOK(boolean startupOK) {
    this.startupOK = startupOK;
  }

  /**
   * This method allows the class to be run as a
   * thread.
   */

  public void run() {

    try {

      // initialise logger service
      final String LOGGER = "logger";
      // The logger is set up directly, before init(), so it exists while the other subsystems
      // load; logSyslet is also used later by the housekeeping jobs and by shutdown.
      logConfig = new LogSysletConfig();
      logConfig.setSysletName(LOGGER);
      logConfig.parseParams(args);
      logSyslet = new LogSyslet();
      logSyslet.setName(LOGGER);
      logSyslet.setConfig(logConfig);
      logSyslet.init(logConfig);

      // initialise the other subsystems in this VM
      init();
    }
    catch (SysletException se) {
      // startupOK is read and written through synchronized accessors because other threads may
      // poll it.
      setStartupOK(false);
      logger.error("Error initialising OrCAS server subsystem", se);
      logger.fatal("Unable to initialise OrCAS server");

      // With exit disallowed, control falls through to the assertion instead of leaving the VM.
      if (allowExit) {
        System.exit(1);
      }
      Assert.ShouldNotReachHere("Server startup halted");
    }
    catch (Throwable err) { // handle "error" case
      setStartupOK(false);
      logger.error("Rrror initialising OrCAS server subsystem", err);
      logger.fatal("Unable to initialise OrCAS server");

      if (allowExit) {
        System.exit(1);
      }
      Assert.ShouldNotReachHere("Server startup halted");
    }

    if (logger.isDebugEnabled()) {
      dumpServerConfig();
    }

  }

  /**
   * return an array of SysletDesc objects describing all the
   * subsystems that will be loaded into this server.
   * Must be implemented by subclasses.
   */

  public abstract SysletDesc[] getSubsystemDetails();

  /**
   * initialise the other subsystems in this VM
   * using the the supplied configuration info
   * @throws SysletException if an error occurs during startup
   */

  public void init() throws SysletException {

    // initialise the dustman
    dustmanThread = new DustmanThread(60);
    dustmanThread.start();

    // initialise the subsystems
    initSubsystems(getSubsystemDetails());

    // list the debug flags, which the subsystems have now created
    if (listDebug) {
      LogControl.getLogger(DebugControl.class).setDebugEnabled(true);
      DebugControl.dumpDebugFlags();
    }

    // setup server housekeeping jobs
    createHousekeepingJobs();
  }

  /** initialise the other subsystems in this VM
   * @param subsystemDetails descriptions of the subsystems
   * to load in this server.
   * @throws SysletException if an error occurs during startup
   */

  public void initSubsystems(SysletDesc[] subsystemDetails) throws SysletException {

    for (int i = 0; i < subsystemDetails.length; i++) {
      // Subsystems load in array order; an exception from one stops the rest and leaves startupOK
      // false.
      sysletManager.loadSyslet(subsystemDetails[i], args, initDebug);
    }

    // set debug for all subsystems
    if (debug) {

      // set all subsystems into debug mode - must be called AFTER
      // all subsystems have been initialised
      sysletManager.setDebug(1);
    }

    // indicate that startup has been completed successfully
    setStartupOK(true);
  }

  /**
   * Halt the server by starting a separate shutdown thread.
   */

  public String close() {
    Latch shutdownLock = new Latch();

    try {
      logger.info("Shutting down Server");
      ServerShutdown shutdown = new ServerShutdown(this, shutdownLock);
      shutdown.start();
      // Waits at most MAX_SHUTDOWN_WAIT ms (10 s) for doShutdown() to release the latch.
      boolean started = shutdownLock.attempt(MAX_SHUTDOWN_WAIT);

      if (started) {
        return "Server shutdown in progress";
      }
      else {
        return "Timeout waiting for OrCAS Server shutdown to start";
      }
    }
    catch (Throwable err) {
      logger.error("error during OrCAS server shutdown", err);
      return "Error during server shutdown: "+err;
    }
  }

  /**
   * private class for handling server shutdown
   */

  static class ServerShutdown extends Thread {

    Latch shutdownLock;

    private final Main main;

    ServerShutdown(Main main, Latch shutdownLock) {
      // Shutdown runs on its own thread so that close() can return a status before System.exit is
      // called.
      super("ServerShutdownThread");
      this.main = main;
      this.shutdownLock = shutdownLock;
    }

    /**
     * wrap server shutdown in a privileged action.
     */

    void _shutdown() {
      try {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
              doShutdown();
              return null;
            }
          });
      }
      catch (SecurityException se) {
        logger.error("cannot perform server shutdown", se);
        // Thrown on the shutdown thread before the latch is released, so close() waits the full
        // MAX_SHUTDOWN_WAIT and reports a timeout.
        throw new SecurityException("Security policy prevents Server shutdown: "+se);
      }
      catch (java.lang.NoClassDefFoundError ncdfe) {
        // fall back to a direct shutdown when doPrivileged() is unavailable
        doShutdown();
      }
    }

    public void doShutdown() {
      try {
        // Released before any subsystem stops, so close() returns as soon as shutdown begins
        // rather than when it ends.
        shutdownLock.release();

        logger.info("Starting EJB Server shutdown");
        main.shutdown();
        logger.info("EJB Server shutdown complete");
      }
      catch (Throwable err) {
        logger.error("error during EJB server shutdown - ignored", err);
      }

      // Closed after main.shutdown() so shutdown messages are still logged; it sits outside the
      // try so it runs even when shutdown fails.
      logSyslet.close();

      // Exits with status 0 whether or not the subsystem shutdown threw.
      System.exit(0);
    }

    public void run() {
      _shutdown();
    }

  }

  /**
   * Halt the server by shutting down all subsystems.
   */

  protected void shutdown() {

    // shutdown by calling each subsystem
    sysletManager.shutdown();

  }

  /**
   * dump the current server configuration to the log file.
   */

  public void dumpServerConfig() {

    logger.info("Dump of system config:");

    // collect the subsystem configurations
    StringWriter dump = new StringWriter();
    PrintWriter dumpWriter = new PrintWriter(dump);
    sysletManager.dumpConfigs(dumpWriter);
    dumpWriter.close();

    // log the dump
    logger.info(dump.getBuffer().toString());

  }

  /**
   * setup server housekeeping jobs.
   */

  void createHousekeepingJobs() {
    // Milliseconds: one day is 86,400,000 (fits in an int), one week 604,800,000, and the 30-day
    // month 2,592,000,000, which is why these are longs.
    long OneDay = (1000 * 60 * 60 * 24);
    long OneWeek = OneDay * 7;
    long OneMonth = OneDay * 30;

    logger.info("Initializing server housekeeping jobs");

    // run daily housekeeping jobs
    clockDaemon.executePeriodically(OneDay, new Runnable() {
        public void run() {
          logger.info("Start of server daily jobs");

          // run the syslet daily job
          Runnable loggerJob = logSyslet.getDailyJob();

          // The logger's own job runs before the other subsystems' daily jobs; a null job is
          // skipped.
          if (loggerJob != null) {
            SysletManager.getInstance().runHousekeepingJob("logger", loggerJob, "daily");
          }

          SysletManager.getInstance().runDailyJobs();
          logger.info("End of server daily jobs");
        }
      }, false); // first run after one period, not immediately

    // run weekly housekeeping jobs
    clockDaemon.executePeriodically(OneWeek, new Runnable() {
        public void run() {
          logger.info("Start of server weekly jobs");

          // run the syslet weekly job
          Runnable loggerJob = logSyslet.getWeeklyJob();

          if (loggerJob != null) {
            SysletManager.getInstance().runHousekeepingJob("logger", loggerJob, "weekly");
          }

          SysletManager.getInstance().runWeeklyJobs();
          logger.info("End of server weekly jobs");
        }
      }, false);

    // run monthly housekeeping jobs
    clockDaemon.executePeriodically(OneMonth, new Runnable() {
        public void run() {
          logger.info("Start of server monthly jobs");

          // run the syslet monthly job
          Runnable loggerJob = logSyslet.getMonthlyJob();

          if (loggerJob != null) {
            SysletManager.getInstance().runHousekeepingJob("logger", loggerJob, "monthly");
          }

          SysletManager.getInstance().runMonthlyJobs();
          logger.info("End of server monthly jobs");
        }
      }, false);

  }

  /**
   * Set the debug level for all debug flags and all subsystems.
   * @param debugLevel the debug level to set.
   */

  public void setDebug(int debugLevel) {

    // set all debug flags to the debug level
    DebugControl.setAllDebugLevels(debugLevel);

    // set all subsystems to the debug level
    sysletManager.setDebug(debugLevel);

    logger.info("Set debug level = "+debugLevel);
  }

  /**
   * Set the debug level for a single debug flag and mark it as explicitly set.
   * @param flagName Name of the debug flag for which to set the debug level.
   * @param debugLevel the debug level to set.
   */

  public void setDebug(String flagName, int debugLevel) {

    // used the control class
    DebugControl.setDebugLevel(flagName, debugLevel);

    // mark the flag as explicitly set
    DebugFlag _debugFlag = DebugControl.getDebugFlag(flagName);
    _debugFlag.setExplicit(true);

    // show message
    logger.info("Set debug level = "+debugLevel+" for "+flagName);
  }

  public void dumpThreads(boolean verbose) {
    // The verbose parameter here hides the verbose field.
    PrintWriter out = new PrintWriter(new LogPrintStream("THREADS"));
    out.println("Server Thread Listing:");
    ThreadLister.listAllThreads(out, verbose);
    out.close();
  }

}
