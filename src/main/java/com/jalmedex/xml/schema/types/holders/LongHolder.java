package com.jalmedex.xml.schema.types.holders;

/**
 * A LongHolder for passing as an INOUT&OUT parameter.
 *
 */
public class LongHolder {

    /**
     * The value starts as 0L, the field default, until set.
     */
    public LongHolder() {
    }//constructor

    public LongHolder(long value) {
        setValue(value);
    }//constructor   

    public LongHolder(Long value) {
        setValue(value);
    }//constructor   

    public void setValue(long value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Long throws NullPointerException here.
     */
    public void setValue(Long value) {
        this._value = value.longValue();
    }//method

    public long getValue() {
        return _value;
    }//method


    private long _value;
}
