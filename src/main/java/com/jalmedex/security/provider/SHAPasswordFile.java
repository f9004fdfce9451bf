package com.jalmedex.security.provider;

import com.jalmedex.logger.Log;
import com.jalmedex.security.api.UserAuthenticator;
import com.jalmedex.utils.Assert;

import java.security.NoSuchAlgorithmException;

/**
 * Validate or authenticate a caller.  
 * Supports checking of usernames and password details that are 
 * hashed with the SHA algorithm.
 */
public class SHAPasswordFile
	extends HashedTextPasswordFile
{
	//------------------- Constructors ----------------------------------------

	private SHAPasswordFile()
		throws NoSuchAlgorithmException
	{
		super( "SHA" );
	}

	//------------------- Singleton implementatio -----------------------------

	/**
	 * Get the globaly shared SHAPasswordFile instance.
	 * @return   A shared SHAPasswordFile instance.
	 */
	public static UserAuthenticator getInstance()
	{
		if (instance==null) {
			synchronized( SHAPasswordFile.class ) {
				if (instance==null) {
					try {
						UserAuthenticator created = new SHAPasswordFile();
						created.init();
						instance = created;
					} catch (NoSuchAlgorithmException nsae) {
						Log.exception( nsae, "initializing SHA password hashing" );
						Assert.ShouldNotReachHere( "Unable to initialize SHA password hashing" );
					}
				}
			}
		}
		return instance;
	}

	private static volatile UserAuthenticator instance;

}
