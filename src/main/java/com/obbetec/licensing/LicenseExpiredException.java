/*
 * Thrown once the expiry date has passed; as a subclass, it is also caught by handlers for
 * InvalidLicenseException.
 */
package com.obbetec.licensing;

public class LicenseExpiredException extends InvalidLicenseException
{

    public LicenseExpiredException()
    {
        super("License Expired");
    }

    public LicenseExpiredException ( String msg )
    {
        super ( msg );
    }


    public String toString()
    {
        return getMessage();
    }
}
