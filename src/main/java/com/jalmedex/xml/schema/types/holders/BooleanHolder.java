package com.jalmedex.xml.schema.types.holders;

/**
 * A BooleanHolder for passing as an INOUT&OUT parameter.
 *
 */
public class BooleanHolder {

    /**
     * The value starts as false, the field default, until set.
     */
    public BooleanHolder() {
    }//constructor

    public BooleanHolder(boolean value) {
        setValue(value);
    }//constructor    

    public BooleanHolder(Boolean value) {
        setValue(value);
    }//constructor    

    public void setValue(boolean value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Boolean throws NullPointerException here.
     */
    public void setValue(Boolean value) {
        this._value = value.booleanValue();
    }//method

    public boolean getValue() {
        return _value;
    }//method

    private boolean _value;
}
