package com.jalmedex.security.provider;

import com.jalmedex.dynread.file.DynPropertiesFile;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.util.Properties;

/**
 * Controls and stores the data for an acl check of any type that is supplied by
 * a built-in ACL properties file. The structure of the data held in the
 * implementation is dependent on the information model required by the derived
 * classes that actually do the security checks, but generic methods for looking
 * up name/value data based on full details, app.name only or app.name + intf
 * are provided.
 *
 */
public abstract class SimpleAclPolicyFile extends FileBasedDataManager {

	//
	// Logger
	//
	private final Logger logger;

	//
	// File configuration details
	//
	public static final String aclFilenamePrefix = "acl";
	public static final String aclFilenameSuffix = "properties";

	//
	// ACL names starts at application name and goes all the way down to
	// operation, with optional extra levels in between (which can be overriden
	// in the instance by changing the makeKey method).
	//
	private static final String SEP = "--";

	//
	// Shared temporary buffer to build keys in, to keep GC/Memory usage down
	//
	private static final StringBuffer tempBuffer = new StringBuffer(200);

	/**
	 * Create an ACL controller of the given type
	 */
	public SimpleAclPolicyFile(String aclTypeName) {
		// The file name prefix combines "acl-" with the type, e.g. "acl-opcheck" or
		// "acl-reqroles".
		super(aclFilenamePrefix + '-' + aclTypeName, aclFilenameSuffix, "acl policy file");
		logger = LogControl.getLogger(getClass().getName());
		// A missing ACL file is a normal case, so it must not be reported.
		setWarnIfDataFilesNotFound(false);
	}

	//--------------------------------------------------
	// Overridden File Manager method implementations
	//--------------------------------------------------

	protected DynPropertiesFile createFileDetails(String appName)
			throws IOException {
		// sets warnIfNoDataFile to false because for acl we know the file
		// might not exist
		DynPropertiesFile dataFile = super.createFileDetails(appName);
		dataFile.setWarnIfNoDataFile(false);
		return dataFile;
	}

	/**
	 * Make database key string using standard key format. Override this method
	 * if you want to include an extra levels of name into the lookup name.
	 */
	protected String makeKey(String appName, String intfName, String opName) {
		// tempBuffer is static and shared by every instance and thread, so building and reading a
		// key must happen under one lock; toString gives a new String, so the result survives the
		// next reset.
		synchronized (tempBuffer) {
			tempBuffer.delete(0, tempBuffer.length()); // reset
			tempBuffer.append(appName);
			// Null levels are left out: ("app","svc","op") gives "app--svc--op",
			// ("app","svc",null) gives "app--svc" and ("app",null,null) gives "app".
			if (intfName != null) {
				tempBuffer.append(SEP).append(intfName);
			}
			if (opName != null) {
				tempBuffer.append(SEP).append(opName);
			}
			return tempBuffer.toString();
		}
	}

	/**
	 * Get ACL data. <br>
	 * This method checks to see if appName+intf+opname are known in the current
	 * known acl set. If not, the value found at a parent level (or the default
	 * value of the derived class) will be dynamically added for the detailed
	 * ACL check (appName+intf+op). It will also be added at the appName+intf
	 * level to get ready for the next similar ACL check.
	 */
	protected String getAclCheckData(String appName, String intfName,
			String opName) {
		String aclData;
		try {
			Properties aclPolicyData = getPropertiesData(appName);

			// Method below will setup details in the properties required for
			// later lookups. findData method is separated from this one to
			// allow for debugging/testing of the logic in the method.
			aclData = findAclPolicyData(aclPolicyData, appName, intfName, opName);

		} catch (IOException ioe) {
			logger.error("Error reading ACL data for app " + appName, ioe);
			logger.warning("Unable to perform ACL policy check of for appName="
					+ appName + " intfName=" + intfName + " opName=" + opName);
			// Null tells callers to fall back: no check for isAclCheckRequired, and OPCHECK or
			// NO_CHECK for the details.
			aclData = null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAclCheckData appName=" + appName + " intfName="
					+ intfName + " opName=" + opName + " returning=[" + aclData
					+ "]");
		}
		return aclData;
	}

	/**
	 * Get out the acl policy data from the properties found in the file contents.
	 *  The set is passed as an argument to allow override of method to easily test the
	 * logic.
	 */
	protected String findAclPolicyData(Properties aclPolicyData, String appName,
			String intfName, String opName) {
		String aclData;

		//
		// Try m+intf+op lookup (filled in by the parent checks below
		// once a lookup has been done)
		//
		String key3 = makeKey(appName, intfName, opName);

		// The lookup runs from the most specific key to the least; the first non-null value wins
		// and is never replaced by a parent value.
		aclData = aclPolicyData.getProperty(key3);

		if (aclData == null) {
			//
			// DOESN'T EXIST YET IN ACL POLICY SET
			//

			// first lookup at the m+intf level
			String key2 = makeKey(appName, intfName, null);

			aclData = aclPolicyData.getProperty(key2);

			if (aclData == null) {
				//
				// PARENT DIDN'T EXIST EITHER
				//

				// second lookup at the m level
				String key1 = makeKey(appName, null, null);
				aclData = aclPolicyData.getProperty(key1);

				if (aclData == null) {
					//
					// PARENT DIDN'T EXIST EITHER
					//

					// Try a default
					aclData = getDefaultAclDataValue();
					// A null default, as in the role-based provider, caches nothing, so each
					// lookup repeats the full three-level search.
					if (aclData != null) { // it is an allowed condition

						// Reflect back all the property settings
						aclPolicyData.setProperty(key1, aclData);
						aclPolicyData.setProperty(key2, aclData);
						aclPolicyData.setProperty(key3, aclData);
					}
					// else do nothing .. it is possible that the returned
					// value can be null and it is valid, so let the caller
					// deal with
					// that
				} else {
					// m existed so reflect back at m+intf and exact levels
					aclPolicyData.setProperty(key2, aclData);
					aclPolicyData.setProperty(key3, aclData);
				}
			} else {
				// m+intf existed so reflect back at exact name
				aclPolicyData.setProperty(key3, aclData);
			}
		}
		// else exists, so use it .. no changes required here

		return aclData;
	}

	/**
	 * Get the default acl setting implemented by the derived class 
	 */
	protected abstract String getDefaultAclDataValue();

}
