package com.jalmedex.security.jaas;

import com.jalmedex.security.UserManager;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * CapeConnect callback handler for JAAS.
 */
public class CCStandardJAASCallbackHandler implements CallbackHandler
{
	private String name;
	private char[] password;

	/**
	 * Answers the name with the caller identity UserManager holds for the thread;
	 * it knows no password.
	 */
	public CCStandardJAASCallbackHandler()
	{
	}

	/**
	 * Answers with the given user name and password.
	 */
	public CCStandardJAASCallbackHandler(String name, char[] password)
	{
		this.name = name;
		this.password = password;
	}

	//------------------- JAAS CallbackHandler implementation -------------

	public void handle(Callback[] callbacks) 
		throws IOException, UnsupportedCallbackException
	{
		// without a given password any callback but the name is unsupported
		for (int i=0; i<callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback)callbacks[i]).setName( name != null ? name : UserManager.getCallerIdentity().getName() );
			} else if (callbacks[i] instanceof PasswordCallback && password != null) {
				((PasswordCallback)callbacks[i]).setPassword( password );
			} else {
				throw new UnsupportedCallbackException( callbacks[i] );
			}
		}
	}

}
