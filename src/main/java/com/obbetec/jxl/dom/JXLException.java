/*
 * Unchecked exception for JXL errors that can carry a cause. getMessage folds the cause's message
 * into its own text, or the cause's class name when that message is null.
 */
package com.obbetec.jxl.dom;

public class JXLException extends RuntimeException {

    private Throwable error;

    public JXLException(String msg) {
        super(msg);
    }

    public JXLException(String msg, Throwable error) {
        super(msg);
        this.error = error;
    }

    /**
     * For example, the message "read failed" with a cause IOException that has no message yields
     * "read failed : java.io.IOException".
     */
    public String getMessage() {
        StringBuffer sb = new StringBuffer(100);
        sb.append(super.getMessage());

        if (error != null) {
            String errorMessage = error.getMessage();

            if (errorMessage == null) {
                errorMessage = error.getClass().getName();
            }

            sb.append(" : ");
            sb.append(errorMessage);
        }
        return sb.toString();
    }

    public String toString() {
        return "JXLException[ " + getMessage() + " ]";
    }
}
