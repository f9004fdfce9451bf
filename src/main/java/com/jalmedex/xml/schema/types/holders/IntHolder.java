package com.jalmedex.xml.schema.types.holders;

/**
 * A IntHolder for passing as an INOUT&OUT parameter.
 *
 */
public class IntHolder {

    /**
     * The value starts as 0, the field default, until set.
     */
    public IntHolder() {
    }//constructor

    public IntHolder(int value) {
        setValue(value);
    }//constructor

    public IntHolder(Integer value) {
        setValue(value);
    }//constructor    

    public void setValue(int value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Integer throws NullPointerException here.
     */
    public void setValue(Integer value) {
        this._value = value.intValue();
    }//method

    public int getValue() {
        return _value;
    }//method


    private int _value;
}
