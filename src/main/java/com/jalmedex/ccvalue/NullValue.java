package com.jalmedex.ccvalue;

/**
 * The value of a <code>null</code> (nil) instance. It stands in for any kind of value.
 **/
public interface NullValue extends SimpleValue, CompoundValue, ArrayValue {
}
