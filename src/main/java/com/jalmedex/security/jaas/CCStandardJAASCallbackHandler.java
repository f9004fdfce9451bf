package com.jalmedex.security.jaas;

import com.jalmedex.security.UserManager;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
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
		// the name is the caller identity UserManager holds for this thread;
		// it knows no password, so any other callback is unsupported
		for (int i=0; i<callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback)callbacks[i]).setName( UserManager.getCallerIdentity().getName() );
			} else {
				throw new UnsupportedCallbackException( callbacks[i] );
			}
		}
	}

}
