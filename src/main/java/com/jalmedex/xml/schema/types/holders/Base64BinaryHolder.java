package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.Base64Binary;

/**
 * A Base64BinaryHolder for passing as an INOUT&OUT parameter.
 *
 */
public class Base64BinaryHolder {

    /**
     * Starts with a new Base64Binary, so getValue is non-null until null is passed to setValue.
     */
    public Base64BinaryHolder() {
        setValue(new Base64Binary());
    }//constructor

    public Base64BinaryHolder(Base64Binary value) {
        setValue(value);
    }//constructor

    public void setValue(Base64Binary value) {
        this._value = value;
    }//method

    public Base64Binary getValue() {
        return _value;
    }//method


    private Base64Binary _value;
}
