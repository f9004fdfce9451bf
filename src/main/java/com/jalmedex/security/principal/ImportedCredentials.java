package com.jalmedex.security.principal;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.security.Principal;

/**
 * A Principal that represents credentials imported from an external source. 
 * These credentials are considered opaque to CapeConnect, and are 
 * available for export to external systems or code.
 */
public class ImportedCredentials extends CallerIdentity
{
    private static final Logger logger
        = LogControl.getLogger( ImportedCredentials.class );

    public static final String SOURCE_UNKNOWN = "UNKNOWN";
    private String credentialSource = SOURCE_UNKNOWN;   // source of the credentials
    private String credentialClassname;                 // type of principal    
    private Principal serializablePrincipalData;        // principal data

    // ---------------------------- Constructors -------------------------------

    // default constructor - for Externalizable
    public ImportedCredentials()
    {
    }

    /**
     * Constructs a new instance using the given principal as the
     * external credentials.
     * @param source        Identifies the source of the credentials.
     * @param credentials   The credential data from the external source.
     *                      Note: the principal MUST implement Serializable.
     */
    public ImportedCredentials( String source, Principal credentials )
    {
        super( credentials.getName() );
        setCredentialData( credentials );
        this.credentialSource = source;
    }

    /**
     * Return a String identifying the source of the credentials. 
     * This could be a URL, a filename, some other token.
     */
    public String getCredentialSource()
    {
        return credentialSource;
    }

    /** Return the (original) classname of the credentials. */
    public String getCredentialClassname()
    {
        return credentialClassname;
    }
    
    /** Return the credentials data.
     * Note: this should not be mutated. The Principal class does not 
     * provide a mechanism for doing this, so this restriction cannot 
     * be enforced by the type system.
     * @return  The credential data (as a Serializable Principal object). 
     */
    public Principal getCredentials()
    {
        // don't attempt to enforce the specification that this object
        // MUST NOT be mutated, since Principal provides no mechanism
        // to do this
        return serializablePrincipalData;
    }

    private void setCredentialData( Principal credentials )
    {
        credentialClassname = credentials.getClass().getName();
        if (credentials instanceof Serializable) {
            serializablePrincipalData = credentials;
        } else {
            // this Principal object might be of no use to anyone
            if (logger.isDebugEnabled()) {
                logger.warning( new StringBuffer()
                    .append( "Non-serializable credntials: class=").append( credentialClassname )
                    .append(" data=[").append(credentials).append("]")
                    .toString() );
            }
        }
    }

    //------------------- Object Overrides ----------------------------------

    /**
     * Generate a hash value for this object.
     * @return A suitable hash value (based on the hash of 
     *         a concatenated long String representing all object state).
     */
    public int hashCode()
    {    
        return 
            super.hashCode() +  
            new StringBuffer()
                .append( serializablePrincipalData )
                .append( credentialClassname )
                .append( credentialSource )
                .toString()
                .hashCode();
    }
    
    /**
     * Equality check.
     * @param another   The Principal to compare with.
     * @return          true/false.
     */
    public boolean equals( Object another )
    {
        boolean isEqual = false;
        if (another instanceof ImportedCredentials) {
            ImportedCredentials other = (ImportedCredentials)another;
            isEqual = super.equals( another );
            if (isEqual) {
                isEqual = isEqual( credentialSource, other.credentialSource );
            }
            if (isEqual) {
                isEqual = isEqual( credentialClassname, other.credentialClassname );
            }
            if (isEqual) {
                isEqual = isEqual( 
                    serializablePrincipalData, other.serializablePrincipalData );
            }            
        }
        return isEqual;
    }

    private boolean isEqual( Object one, Object two )
    {
        if (one==null) {
            return two==null;
        } else {
            return one.equals( two );
        }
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
        super.readExternal( is );
        credentialSource = is.readUTF();
        credentialClassname = is.readUTF();
        serializablePrincipalData = (Principal)is.readObject();
    }

    /**
     * Save object state to external data stream.
     * @param os            Stream to write.
     * @throws IOException  Error writing data to stream.
     */
    public void writeExternal( ObjectOutput os ) 
        throws IOException
    {
        super.writeExternal( os );
        os.writeUTF( credentialSource );
        os.writeUTF( credentialClassname );
        os.writeObject( serializablePrincipalData );
    }

    //------------------- Object overrides ------------------------------------

    public String toString()
    {
        return new StringBuffer()
            .append( "ImportedCredentials[" )
            .append( " name=" ).append( getName() )
            .append( " source=" ).append( credentialSource )
            .append( " type=" ).append( credentialClassname )
            .append( " data=" ).append( serializablePrincipalData )
            .append( "]" )
            .toString();
    }

}
