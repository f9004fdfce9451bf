package com.jalmedex.ccvalue;

/**
 * A value that refers by id to another value, resolved through a
 * <code>CCValueResolver</code>, and that acts as the value it refers to.
 **/
public interface CCValueReference extends SimpleValue, CompoundValue, ArrayValue {

    public void setReferenceId (String id);

    public String getReferenceId ();

    public void setReferencedValue (CCValue value);

    public CCValue getReferencedValue ();

    public CCValueAttributeList getLocalAttributes ();
}
