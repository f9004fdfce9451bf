/*
 * EncodedBinary subtype whose equals returns false for null or any non-HexBinary, and otherwise
 * compares byte contents through EncodedBinary.equals.
 */
package com.jalmedex.xml.schema.types;

public class HexBinary extends EncodedBinary
{

    public HexBinary() {}


    public HexBinary( byte[] content )
    {
	super( content );
    }


    public boolean equals( Object otherObj )
    {
	if( otherObj == null )
	{
	    return false;
	}

	boolean retval = true;

	if( otherObj instanceof HexBinary )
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
