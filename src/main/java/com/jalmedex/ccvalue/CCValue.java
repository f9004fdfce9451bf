package com.jalmedex.ccvalue;

/**
 * A value in the tree that represents a Java object (or an XML element).
 * <code>getTypeIndex</code> tells its kind: 0 simple, 1 compound, 2 array, 3 null,
 * 4 an unresolved reference.
 **/
public interface CCValue {

    /**
     * The class loader of the CCValue package itself.
     **/
    public static final ClassLoader CCVALUE_CLASSLOADER = CCValue.class.getClassLoader();

    public void setName (String name);

    public String getName ();

    public Object getValue () throws CCValueException;

    public Object getOriginalValue ();

    public Object getValueAs (Class targetType) throws CCValueException;

    public String getEncodingUri ();

    public void setEncodingUri (String uri);

    public String getNamespaceUri ();

    public void setNamespaceUri (String uri);

    public CCValueAttributeList getAttributeList ();

    public void setAttributeList (CCValueAttributeList attributes);

    public String getAttribute (String name);

    public void setAttribute (String name, String value);

    public void setJavaType (Class type);

    public void setJavaTypeName (String javaTypeName);

    public Class getJavaType ();

    public Class getJavaType (ClassLoader cl);

    public String getJavaTypeName ();

    public void setPseudoTypeName (String type);

    public String getPseudoTypeName ();

    public void setRepresentedValue (Object argValue) throws CCValueException;

    public void representationChanged ();

    public int getTypeIndex ();

    public Class getRepresentationType ();

    public Object getRepresentation ();

    public void setProvider (CCValueProvider provider);

    public void setResolver (CCValueResolver resolver);

    public CCValueResolver getResolver ();

    public boolean isNull ();
}
