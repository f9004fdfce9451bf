package com.jalmedex.xml.schema.types.holders;

/**
 * A FloatHolder for passing as an INOUT&OUT parameter.
 *
 */
public class FloatHolder {

    /**
     * The value starts as 0.0f, the field default, until set.
     */
    public FloatHolder() {
    }//constructor

    public FloatHolder(float value) {
        setValue(value);
    }//constructor   

    public FloatHolder(Float value) {
        setValue(value);
    }//constructor   

    public void setValue(float value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Float throws NullPointerException here.
     */
    public void setValue(Float value) {
        this._value = value.floatValue();
    }//method

    public float getValue() {
        return _value;
    }//method

    private float _value;
}
