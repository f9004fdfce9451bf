package com.jalmedex.security.api.admin;

/**
 * A generic exception to indicate that something went wrong
 * during an administrator's procedures.
 */
public class UserAdminException extends Exception {
    /**
     * Standard constructor
     * @param msg the message to report
     * @param username the user for whom this exception was generated
     */
    public UserAdminException(String username, String msg) {
        // Username comes first in the arguments: ("u1", "no such user") gives "no such user :
        // username=u1".
        super(msg + " : username=" + username);
    }
}
