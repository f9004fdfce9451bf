package com.jalmedex.security.provider;

import com.jalmedex.logger.Log;
import com.jalmedex.security.api.UserAuthenticator;
import com.jalmedex.security.principal.CallerIdentity;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

/**
 * Manages access to external usernames and password details.
 * This class is an abstract superclass, which provides the ability to load 
 * data only on-demand.
 * Uses DynPropertiesFile delegates to manage access to 
 * the underlying properties files.
 * 
 * <p>The user password list is held in a global file, or a separate file for each application.
 * e.g. <code>users.properties</code>
 * or   <code>users-myapp.properties</code>
 * Each entry in the properties file identifies the credentials for a single user.
 * Password values are treated as Strings, with the actual type of string 
 * being irrelevant to the abstract superclass (ceurrently).
 */
public abstract class FileBasedUserAuthenticator 
	extends FileBasedDataManager 
	implements UserAuthenticator
{
	//logging is provided via the static Log class

	/** Filename prefix for a file containing a list of the password for each user. */
	public static final String userPasswordFilenamePrefix = "users";

	/** Filename suffix for a file containing a list of the password for each user. */
	public static final String userPasswordFilenameSuffix = "properties";

	/** Controls whether failed authentications are reported at the admin logging level. */
	private boolean reportAuthenticationFails = true;


	//------------------- Constructors ------------------------------------

	/** Initialize internal state. */
	public FileBasedUserAuthenticator()
	{
		super( userPasswordFilenamePrefix, userPasswordFilenameSuffix, 
					 "user password list" );
	}


	//------------------- Property Accessors --------------------------------

	/**
	 * Accessor for reportAuthenticationFails property.
	 * This property controls whether failed authentication attempts 
	 * are reported at admin level. Default is true.
	 * @return  Current value of the ReportAuthenticationFails property.
	 */
	public boolean getReportAuthenticationFailures() 
	{ 
		return this.reportAuthenticationFails; 
	}

	/**
	 * Accessor for reportAuthenticationFails property.
	 * @param  report  New setting for ReportAuthenticationFails property.
	 */
	public void setReportAuthenticationFailures( boolean report )
	{ 
		this.reportAuthenticationFails = report; 
	}

	//------------------- UserAuthenticator interface implementation  -----------------

	/**
	 * Validate or authenticate a caller.  
	 * 
	 * User passwords are stored in Properties-style files.
	 * @param   appName       The application for which to authenticate the user's credentials.
	 * @param   username      The user name or ID that they claim to be.
	 * @param   credentials   The password or other credentials the claimed by the user.
	 * @return  A Principal object representing the caller identity or ID, 
	 *          if the user is authenticated. If the user is not authenticated 
	 *          (invalid credentials etc), this method returns null.
	 */
	public Principal authenticate( String appName, String username, char[] credentials )
	{
		if (username == null) {
			throw new NullPointerException( "Null usernamed supplied to UserAuthenticator" );
		}

		Principal principal = null;

		// get the password list (from cache or create from file)
		Properties userList = null;
		try {
			userList = this.getPropertiesData( appName );
		} catch (IOException ioe) {
			Log.exception( ioe, new StringBuffer()
						.append( "reading user details for app " )
						.append( appName )
						.toString() );
			Log.warning( new StringBuffer()
						.append( "Unable to perform authentication of user" )
						.append( "=" )
						.append( username )
						.append( " for app" )
						.append( "=" )
						.append( appName )
						.toString() );
			return null;
		}

		// check user exists
		String passwordData = (String)userList.getProperty( username );
		if (passwordData == null) {
			if (reportAuthenticationFails) {
				Log.admin( new StringBuffer()
						.append( "authenticate failed (user not found) for app" )
						.append( "=" )
						.append( "[" ).append( appName ).append( "]" )
						.append( " " )
						.append( "user=[" )
						.append( username )
						.append( "]" )
						.toString() );
			}
			return null;
		}

		// check credentials
		if (checkCredentials( credentials, passwordData.toCharArray() )) {
				principal = new CallerIdentity( username );
		} else {
			if (reportAuthenticationFails) {
				Log.admin( new StringBuffer()
						.append( "authenticate failed (password mismatch) for app" )
						.append( "=" )
						.append( "[" ).append( appName ).append( "]" )
						.append( " " )
						.append( "user=[" )
						.append( username )
						.append( "]" )
						.toString() );
			}
		}

		return principal;
	}

		
	//------------------- FileBasedUserAuthenticator protected methods -----------------------

	/**
	 * Check the supplied credentials against the expected credentials.
	 * Subclasses are expected to perform the appropriate mapping 
	 * of credentials to a canonical form,
	 * and access the values from user password details held 
	 * in files to which this class is connected.
	 * @param   suppliedCredentials  The credentials provided by the user.
	 * @param   expectedCredentials  The credentials held by the system for the user.
	 * @return  true if the data is correct, false if it does not match.
	 */
	protected abstract boolean checkCredentials( char[] suppliedCredentials, char[] expectedCredentials ); 

}
