package com.jalmedex.dynread.dirscan;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scan a given lists of files for changes. Notify a listener of
 * any changes found.
 */
public class FileListScanner extends AbstractScanner {
    /** immutable so that it can be shared */
    private static final File[] NULL_FILELIST = new File[0];

    private File[] filesToWatch;
    private FileListScanListener listener;

    public FileListScanner(File[] someFilesToWatch, int aDelaySecs) {
        this(someFilesToWatch, aDelaySecs, null);
    }

    public FileListScanner(File[] someFilesToWatch, int aDelaySecs, FileListScanListener aListener) {
        super(aDelaySecs);

        if (someFilesToWatch == null) {
            someFilesToWatch = NULL_FILELIST;
        }

        listener = (aListener == null ? FileListScanListener.NULL : aListener);
        // A copy is stored so later changes to the caller's array do not alter the watched set.
        filesToWatch = clone(someFilesToWatch);
        for (int i = 0; i < filesToWatch.length; i++) {
            // Current times are recorded up front so the first scan does not report every file. A
            // missing file records 0, so it is reported once it appears.
            updateLastModTime(filesToWatch[i], filesToWatch[i].lastModified());
        }
    }

    protected void populateChangedFileList() {
        for (int i = 0; i < filesToWatch.length; i++) {
            // checkForChanges() updates the time here. Each change is therefore reported once,
            // even though _run() scans without updating.
            if (checkForChanges(filesToWatch[i])) {
                changedFileList.add(filesToWatch[i]);
            }
        }
    }

    protected void notifyChanges(File[] changedList) {
        if (changedList.length > 0) {
            // pass the listener an unmodifiable view of the array
            List _copy = Collections.unmodifiableList(Arrays.asList(changedList));
            try {
                listener.filesChanged(this, _copy);
            }
            catch (Throwable aThrowable) {
                // isolate the user from the owner
                logger.error("notifying listener", aThrowable);
            }
        }
    }

    protected String getDescriptiveName() {
        return "FileListScanner " + super.getDescriptiveName();
    }

    public void start() {
        // With no files, no thread is created and close() has nothing to interrupt.
        if (filesToWatch.length > 0) {
            super.start();
        }
    }

    /**
     * @return <em>a copy of</em> the list of files being watched. The contents of the
     * returned array can be safely modified as it is immediately cloned from
     * the internal array. If you modify the returned list it will have no effect
     * on the files being watched.
     */
    public File[] getWatchedFileList() {
        return clone(filesToWatch);
    }

    /**
     * Return a clone of the given array.
     */
    private static File[] clone(File[] someFiles) {
        File[] _result = new File[someFiles.length];
        System.arraycopy(someFiles, 0, _result, 0, someFiles.length);
        return _result;
    }


}
