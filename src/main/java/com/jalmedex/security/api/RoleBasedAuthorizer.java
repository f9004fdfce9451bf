package com.jalmedex.security.api;

import java.security.Principal;

/**
 * Role based authorization defines a set of access rights
 * in terms of the function arguments.  This has the 
 * advantage of defining broad scope rights to a particular
 * entity.
 */
public interface RoleBasedAuthorizer {

    /**
     * UserAuthorizationManager calls init once on the file-based instance it creates, before
     * returning it from getInstance.
     */
    public void init();

    public void close();

    /**
     * Reserved user name representing any user.
     */
    public static final String ANY_USER = "*ALL";

    /**
     * Reserved user name representing any user except the anonymous one.
     */
    public static final String ANY_USER_EXCEPT_ANONYMOUS = "*ALL-EXCEPT-ANONYMOUS";
    
    /**
     * Determine whether the user has the particular role.
     */
    public boolean isUserInRole(Principal user, String appName, String roleName);
}
