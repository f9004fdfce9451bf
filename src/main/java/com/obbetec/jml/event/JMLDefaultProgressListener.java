/*
 * A console progress listener shared through getRef, which creates a single instance on first use;
 * each callback prints one line starting with [JML].
 */
package com.obbetec.jml.event;

import java.text.DecimalFormat;

/**
 * JMLDefaultProgressListener - An implementation of the JMLProgressListener
 * interface, which simply writes to System.out.
 *
 */
public class JMLDefaultProgressListener implements JMLProgressListener {
    private static JMLProgressListener ref;
    private DecimalFormat df = new DecimalFormat("00");

    private JMLDefaultProgressListener() {
    }

    public static JMLProgressListener getRef() {
        if(ref == null) {
            ref = new JMLDefaultProgressListener();
        }
        return ref;
    }

    public void progress(long current, long total, String message) {
        // The percentage is current*100.0/total truncated by the cast, so 1 of 3 prints 33%; a
        // zero total gives infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        System.out.println("[JML] (" + (int) (current * 100.0 / total) + "%) " + message);
    }

    public void warning(String message) {
        System.out.println("[JML] Warning! " + message);
    }

    public void complete() {
        System.out.println("[JML] Completed Task");
    }
}
