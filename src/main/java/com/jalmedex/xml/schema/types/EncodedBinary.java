/*
 * Wraps a byte array and compares and hashes by its contents. setContent turns null into a shared
 * empty array. The array is stored and returned as the same reference, so later changes to it show
 * through getContent, equals and hashCode.
 */
package com.jalmedex.xml.schema.types;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class EncodedBinary
implements Serializable
{
    private static final byte[] EMPTY = new byte[0];
    private byte[] content;

    public EncodedBinary()
    {
	this( null );
    }


    public EncodedBinary( byte[] content )
    {
	setContent( content );
    }


    public void setContent( byte[] content )
    {
	this.content = (content == null ? EMPTY : content);
    }


    public byte[] getContent()
    {
	return this.content;
    }


    public String toString()
    {
	return toString( "utf-8" );
    }


    public int hashCode()
    {
	int hash = 0;
	if( this.content == null )
	{
	    hash = 0;
	}
	else
	{
	    hash = Arrays.hashCode( this.content );
	}
	return hash;
    }


    public boolean equals( Object otherObj )
    {
	boolean equal = false;
	if( otherObj instanceof EncodedBinary )
	{
	    EncodedBinary other = (EncodedBinary)otherObj;
	    if( this.content == null )
	    {
		equal = (other.content == null);
	    }
	    else
	    {
		equal = Arrays.equals( this.content, other.content );
	    }
	}
	return equal;
    }


    /**
     * Returns null when there are no bytes. A null encoding means utf-8, and an unknown encoding
     * name raises IllegalArgumentException.
     */
    public String toString( String encoding )
    {
	String retval = null;

	if( this.content != null && this.content.length > 0 )
	{
	    try
	    {

		retval = new String( this.content, (encoding == null ? "utf-8" : encoding));
	    }
	    catch( UnsupportedEncodingException usee )
	    {
		throw new IllegalArgumentException( "invalid encoding: " + encoding );
	    }
	}

	return retval;
    }
}
