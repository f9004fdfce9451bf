package com.obbetec.jml.event;

/**
 * JMLNullProgressListener - An implementation of the JMLProgressListener
 * interface, which ignores progress and completion reports and only
 * writes warnings to System.out.
 *
 */
public class JMLNullProgressListener implements JMLProgressListener {
    private static JMLProgressListener ref;

    private JMLNullProgressListener() {
    }

    public static JMLProgressListener getRef() {
        if(ref == null) {
            ref = new JMLNullProgressListener();
        }
        return ref;
    }

    /**
     * Progress and completion are ignored, so only warnings reach System.out.
     */
    public void progress(long current, long total, String message) {
    }

    public void warning(String message) {
        System.out.println("[JML] Warning! " + message);
    }

    public void complete() {
    }
}
