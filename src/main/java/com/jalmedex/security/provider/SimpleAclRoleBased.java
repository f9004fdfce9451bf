package com.jalmedex.security.provider;

import com.jalmedex.security.api.AuthorizationPolicyController;

import java.util.ArrayList;

/**
 * An implementation of AuthorizationPolicyController that can be used to check ACL data
 * for a policy supplied via the built-in ACL file implementation.
 * 
 * <p>
 * The ACL data is held in a simple text file that consists of name/value
 * pairs in a java Properties file format. The policy data associated with each
 * acl name is the role data required for access; an empty or missing value
 * means no check is required.
 *
 */
public class SimpleAclRoleBased extends SimpleAclPolicyFile implements
		AuthorizationPolicyController {

	//
	// Singleton instance
	//
	private static final String aclTypeName = "reqroles";
	private static volatile AuthorizationPolicyController instance;

	/**
	 * Get the singleton instance of the SimpleAclRoleBased provider 
	 */
	public static AuthorizationPolicyController getInstance() {
		if (instance == null) {
			synchronized (SimpleAclRoleBased.class) {
				if (instance == null) {
					AuthorizationPolicyController created = new SimpleAclRoleBased();
					created.init();
					instance = created;
				}
			}
		}
		return instance;
	}

	/**
	 * Private constructor to enforce singleton usage
	 */
	private SimpleAclRoleBased() {
		super(aclTypeName);
	}

	//--------------------------------------------------
	// AuthorizationPolicyController method implementations
	//--------------------------------------------------

	public void init() {
		// no op
	}

	public void close() {
		// no op
	}

	public boolean isAclCheckRequired(String appName, String intfName,
			String opName) {
		// An empty or whitespace-only value means no check, the same as a missing value.
		String aclData = getAclCheckData(appName, intfName, opName);
		boolean check;
		if (aclData == null) {
			check = false;
		} else {
			aclData = aclData.trim();
			if (aclData.length() == 0) {
				check = false;
			} else {
				check = true;
			}
		}
		return check;
	}

	//
	// the acl string is split into the list of required roles
	//

	private static final String[] NO_CHECK = null;

	public String[] getAclCheckDetails(String appName, String intfName,
			String opName) {
		// When no check is needed this method returns null, not an empty array, so callers must
		// test for null.
		String[] details = NO_CHECK;

		String aclData = getAclCheckData(appName, intfName, opName);
		if (aclData == null) {
			details = NO_CHECK;
		} else {
			aclData = aclData.trim(); // remove white space on each side
			if (aclData.length() == 0) {
				details = NO_CHECK;
			} else {
				ArrayList aclRoleList = new ArrayList();
				splitDataIntoList(aclData, aclRoleList);

				// The array takes the size of the list produced by the split, so its length is the
				// number of required roles.
				String[] requiredRoles = new String[aclRoleList.size()];
				aclRoleList.toArray(requiredRoles);

				details = requiredRoles;
			}
		}
		return details;
	}

	/**
	 * With a null default, names not in the file need no check, and no value is cached for them.
	 */
	protected String getDefaultAclDataValue() {
		return null;
	}

}
