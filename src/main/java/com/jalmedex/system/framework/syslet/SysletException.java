package com.jalmedex.system.framework.syslet;

/**
 * Thrown by a <tt>Syslet</tt> or the <tt>SysletManager</tt>
 * if an error occurs.
 *
 */
public class SysletException extends Exception {

    /**
     * The nested cause is held here, not in the standard cause chain, so getCause() does not
     * return it. It is shown only by toString.
     */
    Throwable error;
    
    public SysletException() {
        super("SysletException");
    }

    public SysletException(String msg) {
        super(msg);
    }

    public SysletException(String msg, Exception ex) {
        super(msg);
        this.error = ex;
    }
    
    /**
     * Constructs a SysletException with the
     * specified detail message and nested <tt>Throwable</tt>.
     * @param msg   the detail message
     * @param err   the nested <tt>Throwable</tt> error 
     */    
    public SysletException(String msg, Throwable err) {
        super(msg);
        this.error = err;
    }    
    
    public String toString() {
        String msg = getMessage();
        // A blank message is replaced by "SysletException". The nested error is appended after " :
        // ".
        if(msg == null || msg.trim().length() == 0) {
            msg = "SysletException";
        }
        if(error != null) {
            msg = msg + " : " + error;
        }
            
        return msg;
    }
}
