package com.jalmedex.dynread.dirscan;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base class to scan directories for file modification.
 * Keeps a Hashtable of all files in the directory with
 * their last modification time, and notifies based on
 * changes found on subsequent checks. It is up to
 * the actual classes to implement what to do when changes
 * are found.
 */
public abstract class AbstractScanner {
    static final Logger logger = LogControl.getLogger(AbstractScanner.class.getName());
    
    /** Debug flag controlling the logging of scanner pauses. */
    static final DebugFlag SHOW_TIMER = DebugControl.getDebugFlag("timer/"+AbstractScanner.class.getName());
    
    /**
     * All scanner threads are in the same group.
     */
    private static final ThreadGroup dirScannerThreads = new ThreadGroup("DirScanner threads");
    
    /** The scanner thread itself. Null until started. */
    Thread scanner;
    
    /**
     * User supplied delay between scans in milliseconds. This value
     * is passed on to <code>Thread.sleep()</code> and is calculated
     * by multiplying the <code>delaySeconds</code>&nbsp;
     * parameter of the constructor by 1000 (converting to ms).
     */
    private int delayMillis;
    
    /** Simple flag to ask the scanner to stop. */
    private volatile boolean done = false;
    
    /**
     * Hashtable of file names and "last mod time".
     * Keyed by the simple file name (no path).
     */
    final Hashtable lastModTimes = new Hashtable();
    
    /**
     * Filled by populateChangedFileList() during one scan. It is also shared with subclass helpers
     * such as DirScanner's filter.
     */
    final ArrayList changedFileList = new ArrayList();
    
    /**
     * Construct a <code>AbstractScanner</code> instance using
     * <code>aDelaySecs</code> as the delay between scans.
     * @param aDelaySecs the delay between scans, in seconds
     */
    public AbstractScanner(int aDelaySecs) {
        // A negative delay is clamped to 0. The value is then converted to ms, so 30 becomes
        // 30000. A delay of 0 makes pause() return at once, so scans run back to back.
        if (aDelaySecs < 0) {
            logger.warning("delaySeconds=" + aDelaySecs + " assumed to be zero");
            aDelaySecs = 0;
        }
        delayMillis = (aDelaySecs * 1000);
    }
    
    /**
     * Start scanning.
     */
    public synchronized void start() {
        // The thread is created only once. A second start() calls start() on the same Thread,
        // which Thread rejects with IllegalThreadStateException.
        if (scanner == null) {
            scanner = createScannerThread();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Starting scanner " + getDescriptiveName());
        }
        scanner.start();
    }
    
    /**
     * Ask the scanner thread to stop.
     */
    public void close() {
        // done is set before the interrupt. The thread then wakes from its sleep in pause() and
        // sees the flag on the next loop test. If close() is called before start(), the loop never
        // runs.
        done = true;
        if (scanner != null) {
            scanner.interrupt();
        }
    }
    
    
    
    
    /**
     * Clear all recorded modification times.
     */
    public void reset() {
        // After this, every file is reported as new on the next scan.
        lastModTimes.clear();
    }
    
    /**
     * Update the <b>last mod time</b> of all the files being watched.
     * After calling this no files will be recorded as having changed.
     * @return the array of all files which had their last mod times updated.
     */
    public File[] scan() {
        // Records the current times of the files found, without calling notifyChanges(). Changes
        // taken this way are never reported by the scanner thread.
        return scan(true);
    }
    
    /**
     * Create the scanner thread.
     * @return the thread
     */
    protected Thread createScannerThread() {
        Thread scannerThread;
        scannerThread = new Thread(dirScannerThreads, new Runnable() {
                    public void run() {
                        _run();
                    }
                }, getDescriptiveName());
        // lowest priority
        scannerThread.setPriority(Thread.MIN_PRIORITY);
        // Daemon, so a running scanner does not keep the JVM alive.
        scannerThread.setDaemon(true);
        
        return scannerThread;
    }
    
    /**
     * The scanner thread main method.
     */
    protected void _run() {
        if (logger.isDebugEnabled()) {
            logger.debug("Directory scan running for " + getDescriptiveName());
        }
        // actual work is done by user code
        while (!done) {
            // Passing false matters. DirScanner only collects candidates here and records their
            // times later in checkForChanges(). If times were updated here, that check would find
            // nothing newer and would fire no events.
            File[] fileList = scan(false);  // no update of last mod here
            // do the user thing.
            notifyChanges(fileList);
            // Drops the array before sleeping so its files can be collected.
            fileList = null;
            pause(delayMillis,"before next scan");
        }
    }
    
    /**
     * Scan the directory for changes.
     * Callback are done as required via the {@linkplain #newFileFound(java.io.File) newFileFound()}
     * and/or {@linkplain #changedFileFound(java.io.File) changedFileFound()} methods.
     * @param updateLastModTimes Set to <code>true</code> if the scan should set each
     * changed file's <em>last mod time</em>, <code>false</code> if the last mod time
     * is not to be set.
     * If <code>updateLastModTimes</code> is <code>false</code> then you need to explicitly
     * update the <em>last mod time</em> somewhere in your program. Use of
     * <code>updateLastModTimes=false</code> is to offer complete control of
     * updating a lastModTime. Normally you would just report it - if it
     * should be reported over and over again if it was not recognized, use
     * <code>false</code> to disable the update of the last mod time, leaving
     * calls to {@link #updateLastModTime(java.io.File,long)}
     * up to you. If you don't use {@link #updateLastModTime(java.io.File,long)} you can use
     * {@link #reset()}, which just clears the {@linkplain #lastModTimes last mod time cache}.
     * @return the array of all files which were changed. Normally
     * the user code would not need this, but it is passed as an
     * extra argument to {@link #notifyChanges(java.io.File[])} and
     * so, if non-empty, is returned here (after clearing the internal
     * cache of changed files - in effect this is "harvesting" the changed files).
     */
    protected synchronized File[] scan(boolean updateLastModTimes) {
        if (logger.isDebugEnabled()) {
            logger.debug("Scanning : " + getDescriptiveName() + " update=" + updateLastModTimes);
        }

        // Cleared first because populateChangedFileList() only appends.
        changedFileList.clear();
        populateChangedFileList();
        
        // convert to array and "harvest" the changedFileList
        File[] fileList = new File[changedFileList.size()];
        for (int i = 0; i < changedFileList.size(); i++) {
            File f = (File)changedFileList.get(i);
            if (updateLastModTimes) {
                // lastModified() is read again here. It can be later than the time seen while
                // populating.
                updateLastModTime(f, f.lastModified());
            }
            fileList[i] = f;
        }
        // Cleared after copying, so the list holds no File references between scans.
        changedFileList.clear();
        
        return fileList;
    }
    
    /**
     * Test the last modification date for changes.
     * @param file the file to consider
     * @return true if the file was changed (modified), false if
     * not.
     */
    protected boolean checkForChanges(File file) {
        // A missing file reports 0 here. Only a strictly later time counts, so an older or equal
        // time is not reported.
        long lastModificationTime = file.lastModified();
        String fileName = file.getName();
        Long previousLastMod = (Long)lastModTimes.get(fileName);
        // The time is recorded before the callback. A callback that throws therefore does not
        // cause the same file to be reported again.
        if (previousLastMod == null) {
            // new file
            updateLastModTime(file, lastModificationTime);
            newFileFound(file);
            return true;
        }
        else if (lastModificationTime > previousLastMod.longValue()) {
            // changed/modified file
            updateLastModTime(file, lastModificationTime);
            changedFileFound(file);
            return true;
        }
        
        return false;
    }
    
    /**
     * Called whenever a new file is found.
     * The default implementation does nothing.
     * @param aFile the new file
     */
    protected void newFileFound(File aFile) {
    }
    
    /**
     * Called whenever a changed file is found.
     * The default implementation does nothing.
     * @param aFile the changed file
     */
    protected void changedFileFound(File aFile) {
    }
    
    /**
     * Will sleep the scanner thread for the given delay.
     * If the delay is 0, or the caller is not the scanner thread, then
     * returns immediately. If the thread is interrupted then logs at debug level.
     * Subclasses should call this <code>pause()</code> method rather
     * than <code>Thread.sleep()</code>.
     * @param delay delay in milliseconds.
     * @param where brief description
     */
    protected void pause(int delay, String where) {
        // Calls from any other thread return at once, so only the scanner thread is ever delayed.
        if (delay <= 0 || Thread.currentThread() != scanner) {
            // only pause for scan thread
            return;
        }
        try {
            if (SHOW_TIMER.isActive() && SHOW_TIMER.isExplicit()) {
                logger.debug("Directory scanner " + getDescriptiveName() + " pausing " + where);
            }
            // An interrupt ends the sleep early. The exception clears the interrupt status, and
            // the loop then tests done.
            Thread.sleep(delay);
        }
        catch (InterruptedException ie) {
            if (logger.isDebugEnabled()) {
                logger.debug("interrupt during pause", ie);
            }
        }
    }
    
    /**
     * Update the last mod time for the given file.
     * @param file the file being watched
     * @param lastModificationTime the time of last modification
     * (given by the {@link java.io.File#lastModified() File.lastModified()}
     * method or some other way).
     */
    protected void updateLastModTime(File file, long lastModificationTime) {
        String fileName = file.getName();
        // Keyed by simple name. Two watched files with the same name in different directories
        // share one entry.
        lastModTimes.put(fileName, new Long(lastModificationTime));
    }
    
    /**
     * Help distinguish one scanner from another by
     * giving a descriptive name.
     * @return a simple descriptive name.
     */
    protected String getDescriptiveName() {
        // For example "scanFreq=30000ms" for a 30 second delay.
        return "scanFreq=" + delayMillis + "ms";
    }
    
    
    /**
     * Do the actual work. When called, <code>changedFileList</code>
     * will be empty. This method is just supposed to populate it
     * with the files that have changed.
     * @see #changedFileList
     */
    protected abstract void populateChangedFileList();

    /**
     * Do the "user" work. Implementing this method is the whole
     * point of implementing <code>AbstractScanner</code>.
     * @param changedFileList the fileList which changed. If length==0
     * then nothing changed. Note that the actual pointer to this list
     * is transient - don't rely on it.
     */
    protected abstract void notifyChanges(File[] changedFileList);
}
