/*
 * Gives read access to a licensed product's details and named limits; each accessor may throw, and
 * validate rejects an invalid or expired license.
 */
package com.obbetec.licensing;

public interface License
{
    /**
     * Limit value text that LicenseImpl turns into an unlimited limit, compared ignoring case.
     */
    String UNLIMITED = "UNLIMITED";


    String getProductCode() throws LicensingException;

    String getRegisteredTo() throws LicensingException;

    String getSerialNumber() throws LicensingException;

    String getExpiresWhen() throws LicensingException;


    
    Limit getLimit(String propertyName) throws LicensingException;

    Limit getLimit(String propertyName, String displayName) throws LicensingException;
    
    
    /**
     * throws LicensingException if this is not a valid, unexpired licence
     */
    void validate() throws InvalidLicenseException;

    String toString();
}
