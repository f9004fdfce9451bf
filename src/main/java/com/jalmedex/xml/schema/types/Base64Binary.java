package com.jalmedex.xml.schema.types;

public class Base64Binary extends EncodedBinary
{
    /**
     * The base64 alphabet: index 0-63 gives the character that encodes that 6-bit value.
     */
    public static final char[] charMapping =
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();


    public Base64Binary() {}


    public Base64Binary( byte[] content )
    {
	super( content );
    }


    /**
     * Equal only to another Base64Binary with identical bytes, never to other EncodedBinary types.
     */
    public boolean equals( Object otherObj )
    {
	if( otherObj == null )
	{
	    return false;
	}

	boolean retval = true;

	if( otherObj instanceof Base64Binary )
	{
	    retval = super.equals( otherObj );
	}
	else
	{
	    retval = false;
	}

	return retval;
    }

}
