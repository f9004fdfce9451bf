package com.jalmedex.security.provider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Validate or authenticate a caller.  
 * Supports checking of usernames and password details.
 * This class supports access to hashed String-based data 
 * for the user passwords (without needing to know the hash mechanism).
 */
public abstract class HashedTextPasswordFile
	extends FileBasedUserAuthenticator 
{

	//------------------- Constructors ----------------------------------------

	/**
	 * Initialize internal state.
	 * @param digestType    The digest type to use.
	 */
	public HashedTextPasswordFile( String digestType )
		throws NoSuchAlgorithmException
	{
		super();
		setDigestType( digestType );
	}

	//------------------- Accessors -------------------------------------------

	public void setDigestType( String digestType )
		throws NoSuchAlgorithmException
	{
		digest = MessageDigest.getInstance( digestType );
	}

	//------------------- FileBasedUserAuthenticator overrides ----------------

	protected synchronized boolean checkCredentials( 
		char[] suppliedCredentials, char[] expectedCredentials )
	{
		char[] hashedPassword = getHashedPassword( suppliedCredentials );
		return Arrays.equals( hashedPassword, expectedCredentials );
	}


	//------------------- HashedTextPasswordFile methods ----------------------

	/**
	 * Get the hashed form of a password, as lowercase hex characters.
	 * @param   plainTextPassword  The credentials provided by the caller.
	 * @return  The hex representation of the password digest.
	 */
	protected char[] getHashedPassword( char[] plainTextPassword )
	{
		// convert the password to a base type
		byte[] plainTextBytes = new String( plainTextPassword ).getBytes();

		// reset the digest before using it again
		digest.reset();

		// generate the hash of the plain text password
		digest.update( plainTextBytes );
		byte[] digestBytes = digest.digest();

		// generate a hex representation of the hashed password
		StringBuffer digestBuffer = new StringBuffer( digestBytes.length*2 );
		for (int i=0; i<digestBytes.length; i++) {
			// convert each byte to two hex digits
			appendByteValue( digestBytes[i], digestBuffer );
		}
		// convert the StringBuffer to a char array 
		// (for comparison with the properties file value)
		char[] hashResult = digestBuffer.toString().toCharArray();

		// tidy up plain text password bytes
		Arrays.fill( plainTextBytes, (byte)0 );

		return hashResult;
	}

	private void appendByteValue( byte dataByte, StringBuffer buffer )
	{
		String byteHexString = Integer.toHexString( dataByte );
		int len = byteHexString.length();
		if (len < 2) {
			buffer.append( "0" );
			buffer.append( byteHexString );
		} else {
			buffer.append( byteHexString.substring( len-2 ) );
		}
	}

	
	//------------------- HashedTextPasswordFile state --------------------------------------

	/** Digest being used for this instance. */
	private MessageDigest digest;

}
