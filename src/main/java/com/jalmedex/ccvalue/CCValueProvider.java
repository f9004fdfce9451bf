/*
 * Declares one factory method per value kind, plus attribute lists and resolvers; CCValueFactory
 * keeps a CCValueCachingProvider as its default.
 */
package com.jalmedex.ccvalue;

/**
 * Hands out new (or recycled) <code>CCValue</code> instances.
 **/
public interface CCValueProvider {

    public SimpleValue getSimpleValue ();

    public CompoundValue getCompoundValue ();

    public ArrayValue getArrayValue ();

    public NullValue getNullValue ();

    public CCValueAttributeList getAttributeList ();

    public CCValueReference getReferenceValue ();

    public CCValueResolver getResolver ();
}
