package com.obbetec.jml.event;

/**
 * JMLProgressListener - Interface that should be implemented
 * by any class wishing to accept progress updates from long-running
 * JML operations.
 *
 */
public interface JMLProgressListener {
    /**
     * Method progress.
     * @param current long
     * @param total long
     * @param message String
     */
    public void progress(long current, long total, String message);

    /**
     * Method warning.
     * @param message String
     */
    public void warning(String message);

    /**
     * Method complete.
     */
    public void complete();
}
