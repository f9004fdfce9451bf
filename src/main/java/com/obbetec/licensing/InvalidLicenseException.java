/*
 * Signals a license that fails validation; toString shows only the message, without the class
 * name.
 */
package com.obbetec.licensing;

public class InvalidLicenseException extends LicensingException
{

    public InvalidLicenseException()
    {
        super("Invalid License");
    }

    public InvalidLicenseException ( String msg )
    {
        super ( msg );
    }


    public String toString()
    {
        return getMessage();
    }
}
