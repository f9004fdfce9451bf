/*
 * JAAS login module that takes a user name and password through the callback handler and checks
 * them with the default authenticator for the application named in the options. A successful login
 * keeps the returned principal, commit adds it to the subject, and abort or logout take it back
 * out. The expected order is initialize, login, then commit or abort, and later logout.
 */
package com.jalmedex.security.jaas;

import com.jalmedex.security.authentication.UserAuthenticatorManager;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * CapeConnect JAAS login module.
 * 
 */
public class CCJAASLoginModule extends BaseJAASLoginModule
{
    /** Application whose users file is checked, from the "app" option (null: users.properties). */
    private String appName;

    /** Caller authenticated by login, put into the subject by commit. */
    private Principal caller;

    /**
     * Set by commit so that abort knows whether the caller is already in the subject's principals.
     */
    private boolean committed = false;

    // Overridden methods of base class ------------------------
    
    public void initialize(
        Subject subject, CallbackHandler callbackHandler, 
        Map sharedState, Map options)
    {
    	// Must run first, because login and commit use the inherited callbackHandler and subject
    	// fields.
    	super.initialize( subject, callbackHandler, sharedState, options );
    	appName = (String)options.get( "app" );
    }

    public boolean login() throws LoginException
    {
    	NameCallback nameCallback = new NameCallback( "user name: " );
    	PasswordCallback passwordCallback = new PasswordCallback( "password: ", false );
    	try {
    		callbackHandler.handle( new Callback[] { nameCallback, passwordCallback } );
    	} catch (IOException ioe) {
    		// login may only throw LoginException, so handler failures are wrapped in it.
    		throw new LoginException( ioe.toString() );
    	} catch (UnsupportedCallbackException uce) {
    		throw new LoginException( uce.toString() );
    	}
    	String username = nameCallback.getName();
    	char[] password = passwordCallback.getPassword();
    	if (username == null || password == null) {
    		throw new FailedLoginException( "No user name or password" );
    	}
    	caller = UserAuthenticatorManager.getDefaultAuthenticator()
    		.authenticate( appName, username, password );
    	// Runs before the null check, so the password is cleared on a failed match as well.
    	passwordCallback.clearPassword();
    	if (caller == null) {
    		throw new FailedLoginException( "Authentication failed for user " + username );
    	}
    	return true;
    }

    public boolean commit() throws LoginException
    {
    	// A false result tells JAAS to ignore this module when login did not set a caller.
    	if (caller == null) return false;
    	subject.getPrincipals().add( caller );
    	committed = true;
    	return true;
    }

    public boolean abort() throws LoginException
    {
    	if (caller == null) return false;
    	// After a commit the principal is already in the subject, so logout removes it; before a
    	// commit, only the field is reset.
    	if (committed) {
    		logout();
    	} else {
    		caller = null;
    	}
    	return true;
    }

    public boolean logout() throws LoginException
    {
    	if (caller != null) subject.getPrincipals().remove( caller );
    	caller = null;
    	committed = false;
    	return true;
    }

}
