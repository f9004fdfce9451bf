/*
 * Holds one lazily created, process-wide manager that answers role questions through the role
 * authorizer from UserAuthorizationManager and passes anonymous identity requests to UserManager.
 * getDefault builds it with double-checked locking, and the volatile field ensures other threads
 * see a fully constructed instance.
 */
package com.jalmedex.security;

import com.jalmedex.security.api.RoleBasedAuthorizer;
import com.jalmedex.security.authorization.UserAuthorizationManager;

import java.security.Principal;

/**
 * The ServerUserManager is the central repository for knowledge about
 * the users that are using a server.
 */
public class ServerUserManager {
    private RoleBasedAuthorizer authManager = null;

    private ServerUserManager(RoleBasedAuthorizer _authManager) {
        authManager = _authManager;
    }

    private static volatile ServerUserManager defaultManager = null;
    static Class serverUserManagerClass;
    public static ServerUserManager getDefault() {
        if(defaultManager == null) {
              // The lock object is the Class loaded by name and cached in serverUserManagerClass.
              synchronized (serverUserManagerClass == null ?
                       (serverUserManagerClass = loadClass("com.jalmedex.security.ServerUserManager")) : serverUserManagerClass) {
                if(defaultManager == null) {
                    defaultManager = new ServerUserManager(UserAuthorizationManager.getInstance());
                }
            }
        }
        return defaultManager;
    }

    public boolean isCallerInRole(Principal caller, String appName, String roleName) {
        return authManager.isUserInRole(caller, appName, roleName);
    }

    /**
     * Delegates the AnonymousCaller request to the UserManager.
     */
    public Principal getAnonymousCallerIdentity() {
        return UserManager.getAnonymousCallerIdentity();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so getDefault declares no checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
