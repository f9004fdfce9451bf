package com.jalmedex.xml.schema.types.holders;

/**
 * A ByteHolder for passing as an INOUT&OUT parameter.
 *
 */
public class ByteHolder {

    /**
     * The value starts as 0, the field default, until set.
     */
    public ByteHolder() {
    }//constructor

    public ByteHolder(byte value) {
        setValue(value);
    }//constructor

    public ByteHolder(Byte value) {
        setValue(value);
    }//constructor    

    public void setValue(byte value) {
        this._value = value;
    }//method

    /**
     * Unboxes the wrapper, so a null Byte throws NullPointerException here.
     */
    public void setValue(Byte value) {
        this._value = value.byteValue();
    }//method

    public byte getValue() {
        return _value;
    }//method

    private byte _value;
}
