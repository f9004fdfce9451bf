package com.jalmedex.ccvalue.impl;

import com.jalmedex.caching.AbstractCacheable;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;
import com.obbetec.jml.codegen.IndentPrintWriter;

import java.io.StringWriter;
import java.security.AccessControlException;

/**
 * Base for CCValue types. Holds the name, type names and attributes, plus a Java value computed on
 * demand from the subclass representation; once read-only, guarded setters throw
 * AccessControlException.
 */
public abstract class CCValueImpl
	extends	AbstractCacheable
	implements	CCValue {

	private static final String	MODULE = CCValueImpl.class.getName();
	private static final DebugFlag	DEBUG = DebugControl.getDebugFlag(MODULE);
	private static final Logger	logger = LogControl.getLogger(MODULE);

	private String			name;
	/**
	 * Cache of the converted Java value; transient, so it is rebuilt after deserialization.
	 */
	private transient Object	representedValue;
	private String				javaTypeName;
	private String				pseudoTypeName;
	private boolean				readOnly;
	private CCValueAttributeList attributes;
	private transient CCValueProvider provider;
	private CCValueResolver		  resolver;
	private String				resolvableId;
	private String				encodingUri;
	private String				namespaceUri;

	public CCValueImpl() { }

	CCValueImpl( String name ) {
		this();
		setName( name );
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() throws CCValueException {
		// Converts once and caches the result; a null result is not cached and is recomputed on
		// every call.
		if ( representedValue == null ) {
			try {
				// With no javaTypeName, a null target type is passed to the factory.
				representedValue =
					getValueAs( javaTypeName == null ? null : ClassUtilities.loadClass( null, javaTypeName ) );
			}
			catch ( CCValueException e ) {
				// CCValueException passes through unchanged; only other exceptions are logged and
				// wrapped.
				throw e;
			}
			catch ( Exception e ) {
				logger.error(
					"getting value",
					e
				);
				// Building this message calls getRepresentationType and toString, which in
				// ArrayValueImpl fix the array and make it read-only.
				throw new CCValueException(
					"could not get instance value of type " +
					( getRepresentationType() == null ? "(none)" : getRepresentationType().getName() ) +
					" as type " + javaTypeName + " from representation data '" + this + "': " +
					e.getClass().getName() + ": " +
					e.getMessage()
				);
			}
		}
		return representedValue;
	}

	/**
	 * Returns only the cached value, without converting.
	 */
	public Object getOriginalValue() {
		return representedValue;
	}

	public Object getValueAs( Class targetType ) throws CCValueException {
		return CCValueFactory.getValueAs( this, targetType );
	}

	public void setReadOnly() {
		this.readOnly = true;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getEncodingUri() {
		return encodingUri;
	}

	public void setEncodingUri( String uri ) {
		checkModifiable();
		encodingUri = uri;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public void setNamespaceUri( String uri ) {
		checkModifiable();
		namespaceUri = uri;
	}

	public CCValueAttributeList getAttributeList() {
		return attributes;
	}

	public void setAttributeList( CCValueAttributeList attributes ) {
		checkModifiable();
        this.attributes = attributes;
    }

	public String getAttribute( String name ) {
		return attributes == null ? null : attributes.getAttribute( name );
	}

    public void setAttribute( String name, String value ) {
		checkModifiable();
		if ( attributes == null ) {
			attributes = CCValueFactory.getAttributeList();
		}
        attributes.setAttribute( name, value );
    }

    /**
     * Set the Java type associated with this CCValue.
     * @param type	the Java type, or null
     * @see		#getJavaType()
     * @see		#setJavaTypeName(java.lang.String)
     */
    public void setJavaType( Class type ) {
		checkModifiable();
		setJavaTypeName( type == null ? null : type.getName() );
	}

	/**
	 * Set the Java type by its binary class name.
	 * Any cached represented value is cleared if the type changes.
	 * @param javaTypeName the binary name of the Java type, or null
	 */
	public void setJavaTypeName( String javaTypeName ) {
		checkModifiable();
		// Only a cached value can go stale; changing the type to null also clears it.
		if ( representedValue != null ) {
			// clear the cached value if the type differs from the previous one
			if ( javaTypeName == null || ! javaTypeName.equals( this.javaTypeName ) ) {
				representationChanged();
			}
		}

		this.javaTypeName = javaTypeName;
	}

	/**
	 * get the Java type for this CCValue.
	 * Returns null if no type information is available or if the class
	 * cannot be loaded.
	 * @see		#setJavaTypeName(java.lang.String)
	 * @see		#getJavaTypeName()
	 */
	public Class getJavaType() {
		return getJavaType( null );
	}

	/**
	 * Like <code>getJavaType</code> but specify the ClassLoader to be used to load the class.  The 'cl' argument
	 * may be null.
	 */
	public Class getJavaType( ClassLoader cl ) {
        Class result = null;
        if ( javaTypeName != null ) {
            try {
                result = ClassUtilities.loadClass( cl, javaTypeName );
            }
			catch ( Exception e ) {
				if ( DEBUG.getDebugLevel() > 1 ) {
					/*
					 * a class that can't be loaded is only reported if debugging level is high enough
					 */
					logger.error(
						"attempted get get instanceType in CCValue but could not " +
						"instantiate class of type: " + javaTypeName,
						e
					);
				}
			}
		}
		return result;
    }

	/**
	 * get the binary name of the Java type.
	 * Note that this is not guaranteed to be loadable as a Class, as the latter may
	 * not be in the CLASSPATH.
	 * @see		#getJavaType()
	 * @see		#setJavaTypeName(java.lang.String)
	 */
	public String getJavaTypeName() {
		return javaTypeName;
	}

	/**
	 * Set the pseudo type for the value. This is intended to provide a way of
	 * placing additional semantic information over and above the Java type.
	 */
	public void setPseudoTypeName( String type ) {
		checkModifiable();
		pseudoTypeName = type;
	}

	/**
	 * Get the pseudo type. This is intended to provide additional information over and above the
	 * Java type name when formating data.
	 * @see		#setPseudoTypeName(java.lang.String)
	 */
	public String getPseudoTypeName() {
		return pseudoTypeName;
	}

	/**
	 * Sets the internal Java represented data from the parsed
	 * data (for internal use only!)
	 */
	public void setRepresentedValue( Object argValue ) throws CCValueException {
		checkModifiable();
		// The type name is taken from the value's runtime class, replacing any type set before;
		// null clears both.
		javaTypeName = argValue == null ? null : argValue.getClass().getName();
		this.representedValue = argValue;
	}

	/**
	 * classes should call this to note when the representation has changed, in order to clear any cached
	 * values.  This is because the CCValue type system is more flexible than Java, and each CCValue may
	 * have different views of the same data, e.g. as a Java object or a string in some arbitrary parseable
	 * format.
	 */
	public void representationChanged() {
		representedValue = null;
	}

	public boolean isReference() {
		return false;
	}

	public abstract int getTypeIndex();

	public abstract Class getRepresentationType();
	public abstract Object getRepresentation();

	public CCValueProvider getProvider() {
		if ( provider == null ) {
			provider = CCValueFactory.getProvider();
		}
		return provider;
	}

	public void setProvider( CCValueProvider provider ) {
		this.provider = provider;
	}

	public void setResovableId( String id ) {
		resolvableId = id;
	}

	public String getResolvableId() {
		return resolvableId;
	}

	public void setResolver( CCValueResolver resolver ) {
		this.resolver = resolver;
	}

	public CCValueResolver getResolver() {
		return resolver;
	}

	public abstract boolean isNull();

	/**
	 * Resets the state so the cache can reuse the instance; the provider is left unchanged.
	 */
	public void free() {
		name = null;
		resolver = null;
		resolvableId = null;
		representedValue = null;
		javaTypeName = null;
		pseudoTypeName = null;
		readOnly = false;

		attributes = null;
		encodingUri = null;
		namespaceUri = null;

		super.free();
	}

	protected void checkModifiable() {
		// AccessControlException is unchecked, so setters need not declare it.
		if ( readOnly ) throw new AccessControlException(
			"cannot modify read-only value"
		);
	}

	/**
	 * output the CCValue as a string. How to do this is partly dependent on the subclass, as they
	 * will return different data as 'getRepresentation'
	 */
	public String toString() {
		if ( DEBUG.getDebugLevel() == 87 ) logger.debug(
			"outputting CCValue: " + getUniqueId()
		);
		// Called for its side effect: in ArrayValueImpl, reading the representation fixes the
		// array and makes the value read-only.
		getRepresentation();

		return 	"CCValue[name=" + name +
				",javaTypeName=" + javaTypeName +
				",pseudoTypeName=" + pseudoTypeName +
				",representedValue=" + ( representedValue == null ? "(null)" : representedValue.getClass().getName() ) +
				",encoding=" + encodingUri +
				",namespace=" + namespaceUri +
				",attribList=" + attributes +
				"]";
	}

	public String toFormattedString() {
		return formatCCValueString( toString() );
	}

	/**
	 * Pretty-prints a toString result: an opening bracket or brace indents, a comma ends the line,
	 * and a closing one outdents. Brackets inside names or values also shift the indentation.
	 */
	public static String formatCCValueString( String dataString ) {
		final int len = dataString.length();
		// Capacity of three times the input leaves room for added newlines and indents.
		StringWriter swriter = new StringWriter( len * 3 );
		IndentPrintWriter writer = new IndentPrintWriter( swriter, "    " );
		for ( int i = 0; i < len; i++ ) {
			char chr = dataString.charAt( i );
			switch ( chr ) {
				case '{':
				case '[':
					writer.print( chr );
					writer.indent();
					break;
				case ',':
					writer.print( chr );
					writer.println();
					break;
				case '}':
				case ']':
					writer.outdent();
					writer.print( chr );
					break;
				default:
					writer.print( chr );
					break;
			}
		}

		writer.flush();
		// The text is taken from the StringWriter before the print writer is closed.
		final String result = swriter.toString();
		writer.close();
		return result;
	}
}
