package com.jalmedex.ccvalue;

/**
 * Converts instances of the classes it is registered for to <code>CCValue</code>s and back.
 **/
public interface CCValueHelper {

    public Object toInstanceValue (Class targetClass, CCValue representation)
	throws CCValueException;

    public CCValue toRepresentation (Object instance, CCValueProvider provider)
	throws CCValueException;
}
