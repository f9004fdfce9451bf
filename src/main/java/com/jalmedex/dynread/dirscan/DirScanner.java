package com.jalmedex.dynread.dirscan;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Scan a directory for changed files and notify subscribers.
 * Any files found that have an ending that matches the
 * list of endings passed to the constructor will
 * be tested for <em>modification</em> and reported to
 * the {@link DirScanEventListener} passed to the constructor.
 *
 */
public class DirScanner extends AbstractScanner {
    private static final Logger logger = LogControl.getLogger(DirScanner.class.getName());
    
    /**
     * The 500 file batch size and 1000 ms pause are applied in notifyChanges().
     */
    private static int CHECK_BATCH_SIZE = 500;
    private static int CHECK_BATCH_PAUSE = 1000;
    
    private File dir;
    
    /**
     * Filter selecting the files in the directory whose names
     * match one of the constructor's <code>filenameEndings</code>.
     * @see #DirScanner(com.jalmedex.dynread.dirscan.DirScanEventListener,File,int,String[])
     */
    private DirFilter scanFilter;
    /** Pause in ms after each changed file is found. */
    private int pause = 0;
    
    
    /** Listener notified of new and changed files. */
    DirScanEventListener listener;
    
    /**
     * Construct without filename filtering.
     * @param aDelaySecs the delay in seconds between scans
     * @see #DirScanner(com.jalmedex.dynread.dirscan.DirScanEventListener,File,int,String[])
     */
    public DirScanner(DirScanEventListener listener, File dir, int aDelaySecs) {
        this(listener, dir, aDelaySecs, (String[])null);
    }
    
    /**
     * Create a scanner that scans the given directory and
     * reports filename modifications via the <code>listener</code>.
     * @param listener the listener for notification of changed files. Pass
     * <code>null</code> for no notification.
     * @param dir the directory to be scanned
     * @param aDelaySecs the delay in seconds between scans
     * @param filenameEnding only files with this ending are "reported"
     * as modified files, e.g. "-log.txt".
     */
    public DirScanner(DirScanEventListener listener, File dir, int aDelaySecs, String filenameEnding) {
        this(listener, dir, aDelaySecs, new String[]{filenameEnding});
    }

    /**
     * Common dir only constructor.
     * @param listener the listener for notification of changed files. Pass
     * <code>null</code> for no notification.
     * @param dir the directory to be scanned
     * @param aDelaySecs the delay in seconds between scans
     * @param filenameEndings only files with one of these endings are "reported"
     * as modified files, e.g. "-log.txt".
     * Pass <code>null</code> for no filtering.
     */
    public DirScanner(DirScanEventListener aListener, File dir, int aDelaySecs, String[] filenameEndings) {
        super(aDelaySecs);
        
        this.dir = dir;
        // listener must not be null
        this.listener = aListener == null ? DirScanEventListener.NULL : aListener;
        
        // The filter is an inner class because it reads lastModTimes and adds to changedFileList.
        scanFilter = new DirFilter();
        scanFilter.setFilenameEndings(filenameEndings);
    }
    
    protected String getDescriptiveName() {
        return "DirScanner: " +  dir.getAbsolutePath() + " " + super.getDescriptiveName();
    }
    
    /**
     * The returned array is discarded, because the filter adds to changedFileList as a side
     * effect. If dir is not a directory, File.list() returns null without calling the filter, so
     * nothing is reported.
     */
    protected void populateChangedFileList() {
        // calling list will populate changedFileList
        // files with changed last mod times
        dir.list(scanFilter);
    }
    
    
    /**
     * Check each of the given files for changes and notify the listener.
     * @param files the files found by the last scan; entries are cleared as they are checked.
     */
    protected void notifyChanges(File[] files) {
        if (logger.isDebugEnabled()) {
            logger.debug("Checking file list for changes in : " + getDescriptiveName() + " - batch size = " + CHECK_BATCH_SIZE);
        }
        // Batch example: for 1200 changed files, batches start at 0, 500 and 1000. A 1000 ms pause
        // follows each of the first two. For exactly 1000 files there is only one pause, after the
        // first batch.
        for (int i = 0; i < files.length; i+=CHECK_BATCH_SIZE) {
            // this is to counter-act the potential of very large batches
            // of files getting notified midway through an add.
            for (int j = 0; j < CHECK_BATCH_SIZE && i+j < files.length; j++) {
                // This is where the recorded time is updated and the listener fired. The filter
                // only selected the candidates.
                boolean change = checkForChanges(files[i+j]);
                
                // trying to gc files ...
                files[i+j] = null;
                
                // only sleep if really had to do something
                if (change && pause > 0) {
                    // do user configured pause before every next file
                    pause(pause,"before next file check");
                }
            }
            // No pause after the last batch, so the next scan delay is not lengthened.
            if (i+CHECK_BATCH_SIZE < files.length) {
                // Help reduce an initial scan's impact on the
                // system by pausing after each "CHECK_BATCH_SIZE" number of
                // file last mod checks. 
                pause(CHECK_BATCH_PAUSE, "before next check batch");
            }
        }
    }
    
    protected void newFileFound(File aFile) {
        fireEvent(aFile, true);
    }
    
    protected void changedFileFound(File aFile) {
        fireEvent(aFile, false);
    }
    
    /**
     * @param file the new or changed file.
     * @param newFileEvent true for a new file, false for a changed file.
     */
    protected void  fireEvent(File file, boolean newFileEvent) {
        if (logger.isDebugEnabled()) {
            logger.debug("Notifying " + (newFileEvent ? "new" : "changed") + " file " + file.getAbsolutePath());
        }
        // isolate all user code
        try {
            if (listener != null) {
                if (newFileEvent) {
                    listener.newFile(this, file);
                }
                else {
                    listener.changedFile(this, file);
                }
            }
        }
        catch (Throwable err) {
            // Throwable is caught so a failing listener cannot end the scanner thread. The file's
            // time is already recorded, so it is not reported again.
            logger.error("during DirScanEventListener callback in " + listener, err);
        }
    }
    
    /**
     * Selects files with a matching ending that are new or changed,
     * adding them to the changed file list.
     */
    private class DirFilter implements FilenameFilter {
        /**
         * The filename endings to match, or null to accept all file names.
         */
        private String[] filenameEndings = null;
        /**
         * The actual value used for matching.
         * This is kept in synch with {@link #filenameEndings} and
         * {@link #ignoreCase}. Action is based on these values.
         */
        private String[] matchEnding = filenameEndings;
        /**
         * If true, each file name is converted to lower case before
         * testing for a match with the endings. Default is true.
         */
        private boolean ignoreCase = true;
        
        
        /**
         * @return the value of this.ignoreCase.
         */
        boolean getIgnoreCase() {
            return ignoreCase;
        }
        
        /**
         * @param aValue true to convert file names and endings to lower
         * case before matching.
         */
        void setIgnoreCase(boolean aValue) {
            ignoreCase = aValue;
            updateMatchEnding();
        }
        
        void setFilenameEndings(String[] aValue) {
            filenameEndings = aValue;
            updateMatchEnding();
        }
        
        /**
         * Update the {@link matchEnding} array.
         */
        private void updateMatchEnding() {
            if (filenameEndings != null) {
                matchEnding = new String[filenameEndings.length];
                for (int i = 0; i < filenameEndings.length; i++) {
                    // Endings are lowered once here so accept() only has to lower the file name.
                    // setIgnoreCase() and setFilenameEndings() both rebuild this array to keep it
                    // in step.
                    matchEnding[i] = (ignoreCase ? filenameEndings[i].toLowerCase() : filenameEndings[i]);
                }
            }
            else {
                matchEnding = filenameEndings;
            }
        }
        
        /**
         * @param dir the directory being listed
         * @param name the simple file name
         */
        public boolean accept(File dir, String name) {
            
            boolean acceptFile = true;
            
            if (filenameEndings != null) {
                String fileName;
                if (ignoreCase) {
                    fileName = name.toLowerCase();
                }
                else {
                    fileName = name;
                }
                // A non-null but empty endings array accepts no file at all.
                acceptFile = false;
                for (int i = 0; i < matchEnding.length; i++) {
                    acceptFile = fileName.endsWith(matchEnding[i]);
                    if (acceptFile) {
                        break;
                    }
                }
            }
            // Endings are checked first, so files that fail the filter are never stat'ed.
            if (acceptFile) {
                // file matches filter (BUT not yet necessarily new!)
                File f = new File(dir, name);
                long lastModificationTime = f.lastModified();
                // Looked up by simple name, the same key updateLastModTime() stores. The time is
                // not recorded here. A file found again after being deleted has an older entry, so
                // it is reported as changed, not new.
                Long previousLastMod = (Long)lastModTimes.get(name);
                if (previousLastMod == null) {
                    // new file
                    changedFileList.add(f);
                }
                else if (lastModificationTime > previousLastMod.longValue()) {
                    // changed file
                    changedFileList.add(f);
                }
                else {
                    // nothing changed with this file
                    acceptFile = false;
                }
            }
            
            return acceptFile;
        }
    }

    /**
     * Set the pause after each changed file. If the directory scanner
     * detects a file that has changed the remaining files are not checked until
     * the pause is over. If a file has not changed then no pause
     * is executed. To disable pausing set the pause to 0 or a negative
     * value.
     * @param pause new pause value in ms.
     */
    public void setPause(int pause) {
        // Zero or negative both store 0, which turns the per-file pause off.
        if (pause <= 0) {
            this.pause = 0;
        }
        else {
            this.pause = pause;
        }
    }
    
    /**
     * Get the current pause value.
     * @return the current pause value in ms.
     */
    public int getPause() {
        return pause;
    }
    
    /**
     * @return true to ignore case when comparing filename endings.
     */
    public boolean getIgnoreCase() {
        return scanFilter.getIgnoreCase();
    }
    
    /**
     * By setting to <code>true</code> (default) filename endings are matched
     * regardless of case.
     * @param aValue pass <code>true</code> to ignore case differences when
     * matching filenames against the given endings. Pass <code>false</code>
     * to require the same case.
     */
    public void setIgnoreCase(boolean aValue) {
        scanFilter.setIgnoreCase(aValue);
    }
}
