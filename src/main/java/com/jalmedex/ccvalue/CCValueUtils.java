package com.jalmedex.ccvalue;

import com.jalmedex.xml.schema.types.Base64Binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * General <code>CCValue</code> utility methods.
 *
 **/
public final class CCValueUtils {

    private final static Map xsdClassMap = new HashMap();
    public static final String CCSTRUCT_TYPE_NAME = "Struct";


    static {
	xsdClassMap.put (Boolean.class.getName(),
	    "boolean"
	    );
	xsdClassMap.put (Byte.class.getName(),
	    "byte"
	    );
	xsdClassMap.put (Character.class.getName(),
	    // xsd:char is not a valid XSD type, so characters map to string
	    "string"
	    );
	xsdClassMap.put (Short.class.getName(),
	    "short"
	    );
	xsdClassMap.put (Integer.class.getName(),
	    "int"
	    );
	xsdClassMap.put (Long.class.getName(),
	    "long"
	    );
	xsdClassMap.put (Float.class.getName(),
	    "float"
	    );
	xsdClassMap.put (Double.class.getName(),
	    "double"
	    );
	xsdClassMap.put ("java.math.BigInteger",
	    "integer"
	    );
	xsdClassMap.put ("java.math.BigDecimal",
	    "decimal"
	    );
	xsdClassMap.put ("boolean",
	    "boolean"
	    );
	xsdClassMap.put ("byte",
	    "byte"
	    );
	xsdClassMap.put ("char",
	    // xsd:char is not a valid XSD type, so characters map to string
	    "string"
	    );
	xsdClassMap.put ("short",
	    "short"
	    );
	xsdClassMap.put ("int",
	    "int"
	    );
	xsdClassMap.put ("long",
	    "long"
	    );
	xsdClassMap.put ("float",
	    "float"
	    );
	xsdClassMap.put ("double",
	    "double"
	    );
	xsdClassMap.put ("java.util.Date",
	    "dateTime"
	    );
	xsdClassMap.put (java.sql.Date.class.getName(),
	    "date"
	    );
	xsdClassMap.put (java.sql.Time.class.getName(),
	    "time"
	    );
	xsdClassMap.put (String.class.getName(),
	    "string"
	    );
	xsdClassMap.put (CompoundValue.class.getName(),
	    CCSTRUCT_TYPE_NAME
	    );
    } // initializion


    // return the fully qualified name (as string) corresponding to this
    // java class type, for the sake of any namespace prefix 

    /**
     * Converts the specified
     * <code>java.lang.Class</code>
     * to an XSD (S1999) representation
     * corresponding to the given <code>String</code> prefix.<br/>
     * This is a convenience method.
     *
     * @param prefix String - the actual prefix that will be used on the final.
     * @param cls Class - the Java <code>Class</code> instance for which to find the XSD name
     * @return the complete qualified XSD name, or <code>null</code> if could not be determined
     * @see #mapClassToXsdType(String, String)
     **/
    public static String mapClassToXsdType (String prefix, Class cls) {
	String result = null;
	if (cls != null) {
	    result = mapClassToXsdType(prefix, cls.getName());
	}
	return result;
    } // mtd: mapClassToXsdType (String, Class)


    /**
     * Determine the XSD representation
     * given the name of the class and a prefix that associates
     * to an XSD URI in the XML document.
     *
     **/
    public static String mapClassToXsdType (String prefix, String cls) {
	String result = null;
	if (cls != null) {
	    String type = (String ) xsdClassMap.get(cls);
	    if (type != null) {
		result = (prefix == null ? "" : prefix + ":") + type;
	    }
	}
	return result;
    } // mtd: mapClassToXsdType( prefix, cls)


    public static class SerializableWrapper implements Serializable {
      
	/**
	 * Default constructor allows 
	 * instances of this wrapper to be deserialized transparently.
	 **/
	public SerializableWrapper () {
	    // so that this object can be deserialized.
	}

	/**
	 * If the serialization fails - <b>for any reason!</b>,
	 * this method implicitly throws an exception of type
	 * <code>java.io.IOException</code>.
	 **/
	public SerializableWrapper (Object anObject)
	    throws IOException
	{
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    ObjectOutput out = new ObjectOutputStream (bout);
	    out.writeObject (anObject);
	    out.flush();

	    // populate content with serialized object
	    serializedObject = new Base64Binary (bout.toByteArray());
	} // constructor: (Object)

	/**
	 * Getter for the underlying object.  If this operation fails
	 * due to a de-serialization problem, it could throw a
	 * <code>java.io.IOException</code> or something related.
	 **/
	public Object getWrappedObject ()
	    throws IOException, ClassNotFoundException
	{
	    byte[] content = serializedObject.getContent();
	    ByteArrayInputStream bin = new ByteArrayInputStream(content);
	    ObjectInput in = new ObjectInputStream (bin);
	    return in.readObject();
	} // getWrappedObject()

	private Base64Binary serializedObject;

    }
}
