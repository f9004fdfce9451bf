/*
 * Lazily creates and hands out one shared file based role authorizer, using double-checked locking
 * on the class object and a volatile field.
 */
package com.jalmedex.security.authorization;

import com.jalmedex.security.api.RoleBasedAuthorizer;
import com.jalmedex.security.provider.FileBasedRoleAuthorizationManager;

/**
 * Provides the shared role based authorizer.
 */
public class UserAuthorizationManager {
    private static volatile RoleBasedAuthorizer instance;

    private UserAuthorizationManager(){
    }

    static Class userAuthorizationManagerClass;
    public static RoleBasedAuthorizer getInstance() {
        if(instance == null) {
        	synchronized (userAuthorizationManagerClass == null ? (userAuthorizationManagerClass = loadClass("com.jalmedex.security.authorization.UserAuthorizationManager")) : userAuthorizationManagerClass) {
                if(instance == null) {
                    /*
                     * Default security is file based
                     */
                    RoleBasedAuthorizer authorizer = new FileBasedRoleAuthorizationManager();
                    // init runs before the instance is published, so no caller gets an authorizer
                    // that has not been initialized; if init throws, instance stays null and the
                    // next call tries again.
                    authorizer.init();
                    instance = authorizer;
                }
            }
        }
            
        return instance;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
