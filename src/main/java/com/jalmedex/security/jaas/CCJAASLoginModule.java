package com.jalmedex.security.jaas;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * CapeConnect JAAS login module.
 * 
 */
public class CCJAASLoginModule extends BaseJAASLoginModule
{
    // Overridden methods of base class ------------------------
    
    public void initialize(
        Subject subject, CallbackHandler callbackHandler, 
        Map sharedState, Map options)
    {
    	// TODO - implement initialization
    }

    public boolean login() throws LoginException
    {
    	// TODO - implement login
    	throw new UnsupportedOperationException( "TODO" );
    }

    public boolean commit() throws LoginException
    {
    	// TODO - implement commit
    	throw new UnsupportedOperationException( "TODO" );
    }

    public boolean abort() throws LoginException
    {
    	// TODO - implement abort
    	throw new UnsupportedOperationException( "TODO" );
    }

    public boolean logout() throws LoginException
    {
    	// TODO - implement logout
    	throw new UnsupportedOperationException( "TODO" );
    }

}
