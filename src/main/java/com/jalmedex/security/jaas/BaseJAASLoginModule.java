package com.jalmedex.security.jaas;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

/**
 * Base for the JAAS login modules: keeps the subject and callback handler
 * that the LoginContext hands over in initialize.
 */
public abstract class BaseJAASLoginModule implements LoginModule
{
    protected Subject subject;
    protected CallbackHandler callbackHandler;

    public void initialize(
        Subject subject, CallbackHandler callbackHandler, 
        Map sharedState, Map options)
    {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
    }

}
