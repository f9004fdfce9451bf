/*
 * Declares the LogSyslet parameters with their defaults, lets command-line switches turn them off,
 * and offers typed getters and setters over the base class's parameter store. The keys here are
 * the ones LogSyslet.init reads back through the same get...Parameter calls.
 */
package com.jalmedex.system.framework.logging;

import com.jalmedex.system.framework.syslet.BaseSysletConfig;

import java.io.File;

public class LogSysletConfig extends BaseSysletConfig {

    /**
     * Seven days in milliseconds is 604,800,000, which fits in an int. OneMonth's 2,592,000,000
     * would not fit, so the 30L forces long arithmetic.
     */
    public static final int OneWeek = 7 * 24 * 60 * 60000;
    public static final long OneMonth = 30L * 24 * 60 * 60000;

    public static final String USE_LOG_FILE = "use.log.file";
    public static final String CAPTURE_STDOUT = "capture.stdout";
    public static final String CAPTURE_STDERR = "capture.stderr";
    public static final String LOG_THREAD_DETAILS = "log.thread.details";

    public static final String LOG_FILE_MAX_AGE = "log.file.max.age";
    /**
     * The max age is stored as an Integer, so it cannot exceed about 24.8 days (Integer.MAX_VALUE
     * ms), and the long OneMonth can't be passed here as is.
     */
    public static final int defaultLogFileMaxAge = OneWeek;
    public static final String LOG_DIR = "log.dir";


    /**
     * A relative path, resolved against the process working directory.
     */
    private static final File defaultLogDir = new File("logs");

    /**
     * By default no log file is used, but once one is enabled, stdout and stderr are captured and
     * thread details are logged.
     */
    public LogSysletConfig() {
        addParameter(USE_LOG_FILE, Boolean.FALSE);
        addParameter(CAPTURE_STDOUT, Boolean.TRUE);
        addParameter(CAPTURE_STDERR, Boolean.TRUE);
        addParameter(LOG_THREAD_DETAILS, Boolean.TRUE);
        addParameter(LOG_FILE_MAX_AGE, new Integer(defaultLogFileMaxAge));
        addFileParameter(LOG_DIR, defaultLogDir);
    }
    
    
    // -----  Command line parsing
    
    public void parseParams(String[] args) {
        // The base class parses its own options first. The loop below can only switch settings
        // off, matches case-insensitively and ignores arguments it doesn't know, so repeated or
        // unknown flags are harmless.
        super.parseParams(args);

        for (int i=0; i < args.length; i++) {
            if (    args[i].equalsIgnoreCase("-nolog") ||
                    args[i].equalsIgnoreCase("-nologs") ) {
                setUseLogFile(false);
            } else if ( args[i].equalsIgnoreCase("-nologstdout") ||
                        args[i].equalsIgnoreCase("-nocaptureout") ) {
                setCaptureStdout(false);
            } else if (args[i].equalsIgnoreCase("-nologstderr") ||
                       args[i].equalsIgnoreCase("-nocaptureerr")) {
                setCaptureStderr(false);
            } else if (args[i].equalsIgnoreCase("-nologthread") ||
                       args[i].equalsIgnoreCase("-nothread") ||
                       args[i].equalsIgnoreCase("-nologthreads") ||
                       args[i].equalsIgnoreCase("-nothreads") ||
                       args[i].equalsIgnoreCase("-nologthreadinfo") ||
                       args[i].equalsIgnoreCase("-nothreadinfo") ||
                       args[i].equalsIgnoreCase("-nologthreaddetails") ||
                       args[i].equalsIgnoreCase("-nothreaddetails")
                       ) {
                setLogThreadDetails(false);
            }
        }
    }


    
    // -----  Parameter accessors
    
    public boolean useLogFile() {
        return getBooleanParameter(USE_LOG_FILE);
    }

    public void setUseLogFile(boolean useLogFile) {
        setBooleanParameter(USE_LOG_FILE, useLogFile);
    }

    public File getLogDir() {
        return getFileParameter(LOG_DIR);
    }

    public void setLogDir(File logDir) {
        setFileParameter(LOG_DIR, logDir);
    }

    public boolean getCaptureStdout() {
        return getBooleanParameter(CAPTURE_STDOUT);
    }

    public void setCaptureStdout(boolean capture) {
        setBooleanParameter(CAPTURE_STDOUT, capture);
    }

    public boolean getCaptureStderr() {
        return getBooleanParameter(CAPTURE_STDERR);
    }

    public void setCaptureStderr(boolean capture) {
        setBooleanParameter(CAPTURE_STDERR, capture);
    }

    public boolean getLogThreadDetails() {
        return getBooleanParameter(LOG_THREAD_DETAILS);
    }

    public void setLogThreadDetails(boolean logDetails) {
        setBooleanParameter(LOG_THREAD_DETAILS, logDetails);
    }

    /**
     * The value is in milliseconds; LogSyslet subtracts it from the current time to find the
     * cutoff for deleting old log files.
     */
    public int getLogFileMaxAge() {
        return getIntegerParameter(LOG_FILE_MAX_AGE);
    }

    public void setLogFileMaxAge(int logFileMaxAge) {
        setIntegerParameter(LOG_FILE_MAX_AGE, logFileMaxAge);
    }


}
