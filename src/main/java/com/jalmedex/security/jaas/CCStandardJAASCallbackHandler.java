package com.jalmedex.security.jaas;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * CapeConnect callback handler for JAAS.
 */
public class CCStandardJAASCallbackHandler implements CallbackHandler
{

	//------------------- JAAS CallbackHandler implementation -------------

	public void handle(Callback[] callbacks) 
		throws IOException, UnsupportedCallbackException
	{
		// TODO - implement callbacks
		// see com.jalmedex.security.UserManager
	}

}
