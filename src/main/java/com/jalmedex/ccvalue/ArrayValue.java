/*
 * Declares the array kind of CCValue, whose elements are reached two ways: as CCValue
 * representations through addRepresentationValue and getRepresentationValue, or as Java objects
 * through addValue, getValue and getValueAs. Each add method has an append form and a positional
 * form. Size, offset and a pseudo component type are set and read alongside.
 */
package com.jalmedex.ccvalue;

/**
 * An indexed list of <code>CCValue</code>s.
 **/
public interface ArrayValue extends CCValue {

    public void setSize (int size) throws CCValueException;

    public int getSize ();

    public void setOffset (int offset) throws CCValueException;

    public int getOffset ();

    public void addRepresentationValue (CCValue value) throws CCValueException;

    public void addRepresentationValue (int position, CCValue value) throws CCValueException;

    public CCValue getRepresentationValue (int position)
	throws CCValueException, ArrayIndexOutOfBoundsException;

    public void addValue (Object instance) throws CCValueException;

    public void addValue (int position, Object instance) throws CCValueException;

    public Object getValue (int position)
	throws CCValueException, ArrayIndexOutOfBoundsException;

    /**
     * Like getValue, but asks for the element at that position as the given Java type.
     */
    public Object getValueAs (int position, Class javaType)
	throws CCValueException, ArrayIndexOutOfBoundsException;

    public void setPseudoComponentType (String type) throws CCValueException;

    public String getPseudoComponentType ();
}
