package com.jalmedex.security.provider;

import com.jalmedex.security.api.AuthorizationPolicyController;

/**
 * An implementation of AuthorizationPolicyController that can be used to check ACL data
 * for a policy supplied via the built-in ACL file implementation.
 * 
 * <p>
 * The ACL data is held in a simple text file that consists of name/value
 * pairs in a java Properties file format. The policy data associated with each
 * acl name must be a 'true' or 'false' value indicating whether the ACL policy
 * applies or not.
 *
 */
public class SimpleAclOperationBased extends SimpleAclPolicyFile implements
		AuthorizationPolicyController {

	//
	// Singleton instance
	//
	private static final String aclTypeName = "opcheck";
	private static volatile AuthorizationPolicyController instance;

	/**
	 * Get the singleton instance of the SimpleAclOperationBased provider 
	 */
	public static AuthorizationPolicyController getInstance() {
		if (instance == null) {
			synchronized (SimpleAclOperationBased.class) {
				if (instance == null) {
					AuthorizationPolicyController created = new SimpleAclOperationBased();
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
	private SimpleAclOperationBased() {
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
		String aclData = getAclCheckData(appName, intfName, opName);
		boolean check;
		if (aclData == null) {
			check = false;
		} else {
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text,
			// including a role list, means no check.
			check = Boolean.valueOf(aclData.trim()).booleanValue();
		}
		return check;
	}

	public String[] getAclCheckDetails(String appName, String intfName,
			String opName) {
		String[] data;
		// A first lookup caches the value at the exact-name key, so the second lookup below finds
		// it at once.
		if (isAclCheckRequired(appName, intfName, opName)) {
			// "true" details are returned as a single-value string array
			// telling ACL to "check all" of logged in user's roles
			data = AuthorizationPolicyController.OPCHECK;
		} else {
			// lookup to get data instead
			String aclData = getAclCheckData(appName, intfName, opName);
			// The default is "false", so null here only follows a failed file read.
			if (aclData == null) {
				// not valid case, provide default response
				data = AuthorizationPolicyController.OPCHECK;
			} else {
				String[] details = new String[1];
				details[0] = aclData;
				data = details;
			}
		}
		return data;
	}

	protected String getDefaultAclDataValue() {
		// Names not in the file fall back to "false", so they need no check, and the value is
		// cached at all three key levels.
		return String.valueOf(false);
	}
}
