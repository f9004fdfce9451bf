package com.jalmedex.security;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.principal.CallerIdentity;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;

/**
 * The user manager keeps track of users and their 
 * state.
 */
public class UserManager {
    /**
     * Filled on first use by loadClass and reused afterwards.
     */
    static Class userManagerClass;

    /** used for logging */
    private static final Logger logger = LogControl.getLogger(userManagerClass == null ? (userManagerClass = loadClass("com.jalmedex.security.UserManager")) : userManagerClass);

    /*
     * Should getCallerIdentity() be anonymous by default?
     */
    private static boolean defaultIsAnonymous = false;
    /**
     * Only affects threads that have no identity yet; an identity already remembered for a thread
     * is kept.
     */
    public static final void setDefaultIdentityIsAnonymous(boolean _defaultIsAnonymous) {
        defaultIsAnonymous = _defaultIsAnonymous;
    }

    /*
     * Shared identity used for anonymous callers.
     */
    private static final String ANONYMOUS_USER = "ANONYMOUS";
    /**
     * One shared instance, so every anonymous caller gets the same Principal object.
     */
    private static final Principal ANONYMOUS_CALLER = new CallerIdentity(ANONYMOUS_USER);
    public static final Principal getAnonymousCallerIdentity() { return ANONYMOUS_CALLER; }
    public static final void setAnonymousCaller() { setCallerIdentity(ANONYMOUS_CALLER); }

    /*
     * Keeps track of which caller identity belongs to which thread.
     */
    private static final ThreadLocal callerIdentityHolder = new ThreadLocal();

    /**
     * Returns the current user's identity.  We cannot 
     * know for sure if this user ever actually logged in.
     * We are just going to assume that it is so.
     * <pre>
     *     If no identity is set for this thread, either the anonymous
     *     identity or the identity from the "user.name" system property
     *     is used and remembered for the thread.
     * </pre>
     */
    public static final Principal getCallerIdentity() {
        Principal caller = (Principal)callerIdentityHolder.get();
        if(caller == null) {
            if(defaultIsAnonymous)
                caller = getAnonymousCallerIdentity();
            else
                caller = getIdentity();

            // Remembered so later calls on this thread return the same Principal even if the
            // default setting changes. A thread reused for other work keeps it until
            // setCallerIdentity replaces it.
            callerIdentityHolder.set(caller);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("UserManager.getCallerIdentity: returning " + caller);
        }

        return caller;
    }

    private static Principal getIdentity() {
        String username = UserManager.getUserName();
        Principal caller = new CallerIdentity(username);
        return caller;
    }

    public static final void setCallerIdentity(Principal caller) {
        // Passing null clears the entry, so the next getCallerIdentity picks the default again.
        callerIdentityHolder.set(caller);
        if (logger.isDebugEnabled()) {
            logger.debug("UserManager.setCallerIdentity: updated caller = " + caller);
        }
    }


    private static String getUserName() {
        String username = null;

        try {

            try {
                // Run privileged so the property can be read on behalf of callers whose own
                // protection domains lack the permission.
                username = (String) AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return System.getProperty("user.name");
                    }
                });
            } catch(SecurityException se) {

                logger.error("cannot read user name", se);
                // Rethrown after logging, so getCallerIdentity fails instead of returning an
                // identity without a name.
                throw new SecurityException("Security policy prevents reading user name: " + se);
            }
        } catch(NoClassDefFoundError ncdfe) {  
            // Privileged actions unavailable: read the property directly
            username = System.getProperty("user.name");
        }
    
        // Null if the user.name property is not set.
        return username;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
