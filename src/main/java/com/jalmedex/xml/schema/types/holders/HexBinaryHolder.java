package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.HexBinary;

/**
 * A HexBinaryHolder for passing as an INOUT&OUT parameter.
 *
 */
public class HexBinaryHolder {

    /**
     * Starts with a new HexBinary, so getValue is non-null until null is set.
     */
    public HexBinaryHolder() {
        setValue(new HexBinary());
    }//constructor

    public HexBinaryHolder(HexBinary value) {
        setValue(value);
    }//constructor

    public void setValue(HexBinary value) {
        this._value = value;
    }//method

    public HexBinary getValue() {
        return _value;
    }//method

    private HexBinary _value;
}
