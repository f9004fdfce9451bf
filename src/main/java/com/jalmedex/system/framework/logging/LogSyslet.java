package com.jalmedex.system.framework.logging;

import com.jalmedex.dynread.dirscan.DirScanner;
import com.jalmedex.logger.LogPrintStream;
import com.jalmedex.logger.impl.Log4JProvider;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;
import com.jalmedex.system.framework.syslet.StandardSyslet;
import com.jalmedex.system.framework.syslet.SysletConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;

/** <p>
    LogSyslet manages the log directory for the rest of the system.

    This Syslet:
    <ul>
    <li>provides a daily job to roll the log file and delete old log files</li>
    </ul>
*/

public class LogSyslet extends StandardSyslet {

    private static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    private File logDir;
    private DirScanner logDirScanner;
    private int logFileMaxAge;
    private boolean logThreadDetails;
    private FileAppender logFileAppender;
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;



    Runnable dailyJob = new DailyJob();
    

    /** <p>
        Returns a humanly-readable description of this syslet.
    */

    public String getDescription() {
        return "LogSyslet";
    }


    /** <p> 
        Initialize the log
    */

    public void init(SysletConfiguration cfg) {
        boolean useLogFile = cfg.getBooleanParameter(LogSysletConfig.USE_LOG_FILE);
        boolean captureStdout = cfg.getBooleanParameter(LogSysletConfig.CAPTURE_STDOUT);
        boolean captureStderr = cfg.getBooleanParameter(LogSysletConfig.CAPTURE_STDERR);
        logThreadDetails = cfg.getBooleanParameter(LogSysletConfig.LOG_THREAD_DETAILS);

        this.logDir = cfg.getFileParameter(LogSysletConfig.LOG_DIR);

        this.logDirScanner = new DirScanner(null, logDir, 18000);

        // Milliseconds; tidyLogDir deletes files last modified longer ago than this.
        logFileMaxAge = cfg.getIntegerParameter(LogSysletConfig.LOG_FILE_MAX_AGE);

        if (useLogFile) {
            rotateLogFile();
            // standard output and error go into the log file too
            if (captureStdout) {
                System.setOut(new LogPrintStream("STDOUT"));
            }
            if (captureStderr) {
                System.setErr(new LogPrintStream("STDERR"));
            }
        } else {
            getLogger().info("- Not using log file");                    
        }
        
    }


    /** <p>
        Closes any resources opened by this syslet.
    */

    public void close() {
        if (logFileAppender != null) {
            System.setOut(stdout);
            System.setErr(stderr);
            Category.getRoot().removeAppender(logFileAppender);
            logFileAppender.close();
            logFileAppender = null;
            Category.getRoot().addAppender(Log4JProvider.getFallbackAppender());
        }
    }


    /** <p>
        Returns the daily job for this syslet.
        In fact, this returns our DailyJob.
    */

    public Runnable getDailyJob() {
        return dailyJob;
    }

    /** <p>
        Determine the next log file.
        This will look for the latest log named
        "<em>yyyyMMdd</em>-<em>n</em>.log" that matches the current
        date stamp, and return the file with the next sequence number.
        
    */

    private File createLogFile(File logDir) {

        final Date today = new Date();
        final String strDate = df.format(today);

        int maxNum = 0;

        // The directory is created if absent before it is listed.
        checkCreateDir(logDir);
        
        String[] list = logDir.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(strDate + "-");
                }
            });

        for (int i=0; i<list.length; i++) {
            // The sequence number is the text after the last hyphen, up to the first dot:
            // "yyyyMMdd-12.log" gives 12. A match with no dot there throws
            // StringIndexOutOfBoundsException; a non-numeric one throws NumberFormatException.
            String seqStr = list[i].substring(1+list[i].lastIndexOf("-"));
            seqStr = seqStr.substring(0, seqStr.indexOf("."));

            int num = Integer.parseInt(seqStr);
            if (num > maxNum) {
                maxNum = num;
            }
        }

        // One past the highest number for today, so gaps are never reused. Example: -1 and -3
        // present gives -4; none present gives -1.
        return new File(logDir, strDate + "-" + (maxNum + 1) +  ".log");
        
    }



    // Log roller: the log goes on in the next log file, in place of the console
    
    public void rotateLogFile() {
        File logFile = createLogFile(this.logDir);
        String pattern = logThreadDetails ? "%P %p [%t] <%c{1}> %m%n" : Log4JProvider.DEFAULT_PATTERN;
        try {
            FileAppender newAppender = new FileAppender(new CCPatternLayout(pattern), logFile.getPath());
            Category root = Category.getRoot();
            root.addAppender(newAppender);
            root.removeAppender(Log4JProvider.getFallbackAppender());
            if (logFileAppender != null) {
                root.removeAppender(logFileAppender);
                logFileAppender.close();
            }
            logFileAppender = newAppender;
            getLogger().info("- Using log file " + logFile);
        } catch (IOException ioe) {
            getLogger().error("Unable to open log file " + logFile, ioe);
        }
    }


    public void tidyLogDir() {

        long now = System.currentTimeMillis();
        // Cutoff time; with the one-week default, files older than 604,800,000 ms are deleted.
        long maxAge = now - logFileMaxAge;
        
        // reset first, so that every file is listed, not only the new or changed ones
        this.logDirScanner.reset();
        File[] logFiles = this.logDirScanner.scan();
        for (int i=0; i<logFiles.length; i++) {
            if (logFiles[i].lastModified() < maxAge) {
                // A failed delete is only logged; the remaining files are still checked.
                boolean ok = logFiles[i].delete();
                if (ok) {
                    getLogger().info("Deleted old log file " + logFiles[i]);
                } else {
                    getLogger().warning("Unable to delete old log file " + logFiles[i]);
                }
            }
        }
    }


    File checkCreateDir(File dir) {
        if (!dir.exists()) {
            getLogger().info("Creating directory " + dir);
            boolean ok = dir.mkdirs();
            if (!ok) {
                getLogger().fatal("Unable to create log directory: " + dir);
                // Failure to create the log directory ends the whole JVM with status -1.
                System.exit(-1);
            }
        }
        return dir;        
    }


    /** <p>
        This is a job that is run once daily, when a log file is used.
        <ul>
        <li> roll to a new log file</li>
        <li> delete log files older than the maximum age</li>
        </ul>
    */

    class DailyJob implements Runnable {

        public void run() {
            // Reads the live configuration on each run, so turning the log file off after init
            // stops both rolling and tidying.
            if (getConfig().getBooleanParameter(LogSysletConfig.USE_LOG_FILE)) {
                rotateLogFile();
                tidyLogDir();
            }
        }
    }
}
