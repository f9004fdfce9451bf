/*
 * Checks a license key against license data built up from the processed properties.
 */
package com.obbetec.licensing;

/**
 * Check the key
 */
interface KeyChecker extends LicenseProcessor
{
    byte[] getLicenseData();
    
    void checkLicenseKey(String licenseKey) throws InvalidLicenseException;
}
