package com.jalmedex.security.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.UserManager;
import com.jalmedex.security.api.RoleBasedAuthorizer;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Manages access to external role-based authorization details.
 * This class is a sub class of FileBasedDataManager, 
 * which provides the ability to load 
 * data only on-demand.
 * Uses DynPropertiesFile delegates to manage access to 
 * the underlying properties files.
 * 
 * <p>The role member lists are held in a global file, or a separate file for each application.
 * e.g. <code>group.properties</code>
 * or   <code>group-myapp.properties</code>
 * Each entry in the properties file identifies the members of a role. One or more roles 
 * may be defined in a properties file, e.g.
 * <br><code>Role1=user1, user2, user3</code>
 * <br><code>Role2=*ALL-EXCEPT-ANONYMOUS</code>
 */
public class FileBasedRoleAuthorizationManager 
	extends FileBasedDataManager 
	implements RoleBasedAuthorizer
{
	/** Logger for this instance. */
	Logger logger = LogControl.getLogger( FileBasedRoleAuthorizationManager.class );

	/** Filename prefix for a file containing a list of the groups of user in each role. */
	public static final String groupListFilenamePrefix = "group";

	/** Filename suffix for a file containing a list of the groups of user in each role. */
	public static final String groupListFilenameSuffix = "properties";

	//------------------- Constructors ------------------------------------

	/** Initialize internal state. */
	public FileBasedRoleAuthorizationManager()
	{
		super( groupListFilenamePrefix, groupListFilenameSuffix, "group member list" );
	}

	//------------------- RoleBasedAuthorizer implementation ------------------

	/**
	 * Check whether a caller is a member of a role for a given application.
	 * @param   caller  The caller to be authorized.
	 * @param   appName Indicates the instance of the application for which 
	 *                  group memberships are relevant. 
	 * @param   role    The role being tested.
	 * @return true if caller has membership of the specified role, and false otherwise. 
	 */
	public boolean isUserInRole( 
			Principal caller, 
			String appName, 
			String role )
	{
		String callerName = null;
		if (caller == null) {
			logger.warning( new StringBuffer()
						.append( "Null caller supplied to isUserInRole(" ).append( role ).append( ")" )
						.toString() );
		} else {
			callerName = caller.getName();
		}

		// get the role member list
		Properties groupList = null;
		try {
			groupList = this.getPropertiesData( appName );
		} catch (IOException ioe) {
			logger.error( new StringBuffer()
						.append( "Error reading group member list for appName=" )
						.append( appName ).append( " : " ).append( ioe )
						.toString() );
			logger.warning( new StringBuffer()
						.append( "Cannot access member list for role " )
						.append( role ).append( " in app " ).append( appName )
						.toString() );
			return false;
		}
		Object obj = groupList.get( role );
		if (obj == null) {
			logger.warning( new StringBuffer()
						.append( "No member list defined for role " )
						.append( role )
						.toString() );
			return false;
		}

		ArrayList groupMemberList;
		if (obj instanceof ArrayList) {
			// already converted from String data (and sorted)
			groupMemberList = (ArrayList)obj;
		} else if (obj instanceof String) {
			// convert to ArrayList
			String roleMembers = (String)obj;
			groupMemberList = new ArrayList();
			splitDataIntoList( roleMembers, groupMemberList );
			Collections.sort( groupMemberList );
			// replace the String value with the sorted list (for subsequent efficiency)
			groupList.put( role, groupMemberList );
		} else {
				IllegalStateException err = new IllegalStateException(
							new StringBuffer()
							.append( "Unexpected object type in group list: " )
							.append( obj.getClass().getName() )
							.toString() );
				logger.error( err.getMessage() );
				throw err;
		}

		// check user is a member of the list
		boolean permitted = false;
		if (  groupMemberList.size() == 1 
			   && groupMemberList.contains( "*ALL" ) ) 
		{
			// anybody can use that application
			permitted = true;
		} else if (  groupMemberList.size() == 1 
							 && groupMemberList.contains( "*ALL-EXCEPT-ANONYMOUS" ) ) 
		{
			// anybody except anonymous can use that application
			if (caller == null) { 
				// no caller (e.g. not authenticated) - deny rather than fail
				permitted = false;
			} else {
				permitted = !caller.equals( UserManager.getAnonymousCallerIdentity() );
			}
		} else if (callerName == null) {
			permitted = false;
		} else {
			// only a select set of users can use that application - check list for current caller
			permitted = 0 <= Collections.binarySearch( groupMemberList, callerName );
		}

		if (logger.isDebugEnabled()) {
			logger.debug( new StringBuffer()
						.append( "isCallerInRole( " ).append( callerName )
						.append( ", " ).append( role ).append( " )=" ).append( permitted )
						.toString() );
		}

		return permitted;
	}

}
