package com.jalmedex.xml.schema.types.holders;

/**
 * A DoubleHolder for passing as an INOUT&OUT parameter.
 *
 */
public class DoubleHolder {

    /**
     * The value starts as 0.0, the field default, until set.
     */
    public DoubleHolder() {
    }//constructor

    public DoubleHolder(double value) {
        setValue(value);
    }//constructor   

    public DoubleHolder(Double value) {
        setValue(value);
    }//constructor   

    public void setValue(double value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Double throws NullPointerException here.
     */
    public void setValue(Double value) {
        this._value = value.doubleValue();
    }//method

    public double getValue() {
        return _value;
    }//method


    private double _value;
}
