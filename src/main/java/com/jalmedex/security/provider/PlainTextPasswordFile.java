package com.jalmedex.security.provider;

import com.jalmedex.security.api.UserAuthenticator;

import java.util.Arrays;

/**
 * Validate or authenticate a caller.  
 * Supports checking of clear-text usernames and password details.
 * This class should NOT be used if the passwords are security-sensitive.
 */
public class PlainTextPasswordFile
	extends FileBasedUserAuthenticator 
{

	/** Disable public constructor to force use of singleton style. */
	private PlainTextPasswordFile()
	{
	}

	//------------------- Singleton implementatio -----------------------------

	/**
	 * Get the globaly shared PlainTextPasswordFile instance.
	 * @return   A shared PlainTextPasswordFile instance.
	 */
	public static UserAuthenticator getInstance()
	{
		if (instance==null) {
			synchronized( PlainTextPasswordFile.class ) {
				if (instance==null) {
					UserAuthenticator created = new PlainTextPasswordFile();
					created.init();
					instance = created;
				}
			}
		}
		return instance;
	}

	private static volatile UserAuthenticator instance;
		
	//------------------- FileBasedUserAuthenticator overrides ----------------

	/**
	 * Check the supplied credentials against the expected credentials.
	 * This implementation allows direct comparison of 
	 * passwords provided in the clear.
	 * @param   suppliedCredentials  The credentials provided by the user.
	 * @param   expectedCredentials  The credentials held by the system for the user.
	 * @return  true if the data is correct, false if it does not match.
	 */
	protected boolean checkCredentials( char[] suppliedCredentials, char[] expectedCredentials )
	{
		return Arrays.equals( suppliedCredentials, expectedCredentials );
	}


}
