package com.jalmedex.dynread.dirscan;

import java.util.List;

/**
 * Listener told by a <code>FileListScanner</code> which of its watched files changed.
 */
public interface FileListScanListener {

    /**
     * Simple "null object" implementation, used when no listener is given.
     */
    public static final FileListScanListener NULL = new FileListScanListener() {
        // Ignores the changes.
        public void filesChanged(FileListScanner scanner, List changedFiles) {
        }
    };

    /**
     * Reports the files that changed since the last scan.
     * Any exception thrown by this method is caught and
     * reported by <code>FileListScanner</code>.
     * @param scanner the scanner reporting
     * @param changedFiles unmodifiable list of the changed <code>File</code>s
     */
    public void filesChanged(FileListScanner scanner, List changedFiles);
}
