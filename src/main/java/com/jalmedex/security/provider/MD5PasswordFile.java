package com.jalmedex.security.provider;

import com.jalmedex.logger.Log;
import com.jalmedex.security.api.UserAuthenticator;
import com.jalmedex.utils.Assert;

import java.security.NoSuchAlgorithmException;

/**
 * Validate or authenticate a caller.  
 * Supports checking of usernames and password details that are 
 * hashed with the MD5 algorithm.
 */
public class MD5PasswordFile
	extends HashedTextPasswordFile
{
	//------------------- Constructors ----------------------------------------

	private MD5PasswordFile()
		throws NoSuchAlgorithmException
	{
		super( "MD5" );
	}

	//------------------- Singleton implementatio -----------------------------

	/**
	 * Get the globaly shared MD5PasswordFile instance.
	 * @return   A shared MD5PasswordFile instance.
	 */
	public static UserAuthenticator getInstance()
	{
		if (instance==null) {
			synchronized( MD5PasswordFile.class ) {
				if (instance==null) {
					try {
						MD5PasswordFile created = new MD5PasswordFile();
						created.init();
						instance = created;
					} catch (NoSuchAlgorithmException nsae) {
						Log.exception( nsae, "initializing MD5 password hashing" );
						Assert.ShouldNotReachHere( "Unable to initialize MD5 password hashing" );
					}
				}
			}
		}
		return instance;
	}

	private static volatile UserAuthenticator instance;

}
