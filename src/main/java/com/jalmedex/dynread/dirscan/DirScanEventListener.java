package com.jalmedex.dynread.dirscan;

import java.io.File;

/**
 * Simple listener for generic notifications.
 */
public interface DirScanEventListener {
    
    /**
     * Simple "null object" implementation.
     */
    public static final DirScanEventListener NULL = new DirScanEventListener() {
        // Stateless and shared. It is used in place of a null listener so callers can always
        // invoke both methods.
        public void newFile(DirScanner dirScanner, File file) {
        }
        // Ignores the change.
        public void changedFile(DirScanner dirScanner, File file) {
        }

    };
    
    /**
     * Reports that a new file was found.
     * Any exception thrown by this method is caught and
     * reported by <code>DirScanner</code>.
     * @param dirScanner the scanner reporting
     * @param file the new file
     */
    public void newFile(DirScanner dirScanner, File file);

    /**
     * Reports that a changed file was found.
     * Any exception thrown by this method is caught and
     * reported by <code>DirScanner</code>.
     * @param dirScanner the scanner reporting
     * @param file the changed file
     */
    public void changedFile(DirScanner dirScanner, File file);

}
