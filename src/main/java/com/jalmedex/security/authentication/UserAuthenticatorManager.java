/*
 * Picks a UserAuthenticator by type name, mapping "plaintext", "md5" and "sha" to the provider
 * singletons and "default" to a replaceable default. The default is created lazily as the plain
 * text password file unless setDefaultAuthenticator has supplied one first.
 */
package com.jalmedex.security.authentication;

import com.jalmedex.security.api.UserAuthenticator;
import com.jalmedex.security.provider.MD5PasswordFile;
import com.jalmedex.security.provider.PlainTextPasswordFile;
import com.jalmedex.security.provider.SHAPasswordFile;

/**
 * This class loads the default authenticator, whether it's using MD5
 * or plaintext or something else.  This can be overridden by using
 * setDefaultAuthenticator.
 */
public class UserAuthenticatorManager {
    private UserAuthenticatorManager() {
    }

    public static UserAuthenticator getAuthenticator(String name) {
        if(name == null) {
            throw new IllegalArgumentException("Cannot request null authenticator type");
        }

        // Matching ignores case, so "MD5" and "md5" select the same provider; any other name,
        // including an empty one, throws IllegalArgumentException.
        name = name.toLowerCase();
        
        // Goes through getDefaultAuthenticator, so it returns any override set earlier.
        if("default".equals(name)) {
            return getDefaultAuthenticator();
        } else if("plaintext".equals(name)) {
            return PlainTextPasswordFile.getInstance();
        } else if("md5".equals(name)) {
            return MD5PasswordFile.getInstance();
        } else if("sha".equals(name)) {
            return SHAPasswordFile.getInstance();
        } else {
            throw new IllegalArgumentException("Bad authenticator type: " + name);
        }
    }
    
    private static UserAuthenticator defaultAuthenticator = null;

    /**
     * Setting null makes the next getDefaultAuthenticator call fall back to the plain text
     * provider again.
     */
    public static void setDefaultAuthenticator(UserAuthenticator authenticator) {
        defaultAuthenticator = authenticator;
    }

    public static UserAuthenticator getDefaultAuthenticator() {
        if(defaultAuthenticator == null) {
            // Checks again under the class lock so that concurrent first calls create the default
            // only once.
            synchronized (userAuthenticatorManagerClass == null ? (userAuthenticatorManagerClass = loadClass("com.jalmedex.security.authentication.UserAuthenticatorManager")) : userAuthenticatorManagerClass) {
                if(defaultAuthenticator == null) {
                    /*
                     * Default security is file based
                     */
                    defaultAuthenticator = PlainTextPasswordFile.getInstance();
                }
            }
        }

        return defaultAuthenticator;
    }

    static Class userAuthenticatorManagerClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
