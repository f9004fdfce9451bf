package com.jalmedex.security.api;

import java.security.Principal;

/**
 * Operation based authorization defines the access rights to
 * be available as a function of the name of a service 
 * invocation.  This has the advantage of conveying a particular
 * intent in a (hopefully) easily understood manner.
 */
public interface OperationBasedAuthorizer {
 
    /**
     * Decisions are keyed on application, service and operation names rather than on roles.
     */
    public void init();

    public void close();
    
    /**
     * Determine whether the user is granted the particular 
     * permission to access the resource.
     */
    public boolean isUserAuthorized(Principal user, String appName, String service, String operation);
}
