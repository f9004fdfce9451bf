package com.jalmedex.security.api;

/**
 * The AuthorizationPolicyController can be used to signal the Operation Security
 * Module on how to process certain operations.
 * <pre>
 * Use Cases:
 *  - Signal that a particular operation should be checked against an ACL.
 *    This is to be used for operations that have both anonymous and restricted data.
 * </pre>
 */
public interface AuthorizationPolicyController {

    /**
     * Single-element detail array holding "opcheck".
     */
    public static final String[] OPCHECK = { "opcheck" };
    
    public void init();

    public void close();

    /**
     * Implement this method to signal that the
     * ACL of the object needs to be checked even if
     * the caller is anonymous.
     */
    public boolean isAclCheckRequired(String appName, String objectId, String operation);

    /**
     * Companion to isAclCheckRequired, taking the same application, object and operation
     * arguments.
     */
    public String[] getAclCheckDetails(String appName, String objectId, String operation);
}
