package com.jalmedex.xml.schema.types.holders;

/**
 * A ShortHolder for passing as an INOUT&OUT parameter.
 *
 */
public class ShortHolder {

    /**
     * The value starts as 0, the field default, until set.
     */
    public ShortHolder() {
    }//constructor

    public ShortHolder(short value) {
        setValue(value);
    }//constructor   

    public ShortHolder(Short value) {
        setValue(value);
    }//constructor   

    public void setValue(short value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Short throws NullPointerException here.
     */
    public void setValue(Short value) {
        this._value = value.shortValue();
    }//method

    public short getValue() {
        return _value;
    }//method


    private short _value;
}
