package com.jalmedex.security.principal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.Principal;

/**
 * A Principal that represents a simple user identity (e.g. username).
 */
public class CallerIdentity implements Principal, Externalizable
{
    private String name;

    //------------------- Constructors ----------------------------------------

    /** Default constructor - for serialization. */
    public CallerIdentity()
    {
    }

    /** @param name The identity (e.g. username) to use for this caller. */
    public CallerIdentity( String name )
    {
        this.name = name;
    }

    //------------------- Principal interface ---------------------------------

    public String getName()
    {
        return name;
    }

    /**
     * Equality check.
     * @param another   The Principal to compare with.
     * @return          true/false.
     */
    public boolean equals( Object another )
    {
        boolean isEqual = false;
        if (another instanceof CallerIdentity) {
            CallerIdentity other = (CallerIdentity)another;
            if (name == null) {
                isEqual = other.name==null;
            } else {
                isEqual = name.equals( other.name );
            }
        }
        return isEqual;
    }
        
    /**
     * Generate a hash value for this object.
     * @return A suitable hash value (based on the hash of 
     *         a String representing all object state).
     */
    public int hashCode()
    {
        return toString().hashCode();
    }

    //------------------- Externalizable implementation -----------------------

    /**
     * Read object state from external data stream.
     * @param is            Stream to read.
     * @throws IOException  Error reading data from stream.
     */
    public void readExternal( ObjectInput is ) 
        throws IOException, ClassNotFoundException
    {
        name = is.readUTF();
    }

    /**
     * Save object state to external data stream.
     * @param os            Stream to write.
     * @throws IOException  Error writing data to stream.
     */
    public void writeExternal( ObjectOutput os ) 
        throws IOException
    {
        os.writeUTF( name );
    }

    //------------------- Object overrides ------------------------------------

    public String toString()
    {
        return new StringBuffer()
            .append( "CallerIdentity" ).append( ":" )
            .append( name )
            .toString();
    }

}
