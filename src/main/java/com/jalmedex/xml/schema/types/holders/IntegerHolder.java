package com.jalmedex.xml.schema.types.holders;

import java.math.BigInteger;

/**
 * A IntegerHolder for passing as an INOUT&OUT parameter.
 *
 */
public class IntegerHolder {

    public IntegerHolder() {
        // BigInteger is immutable, so sharing the ZERO constant lets no holder change another's
        // value.
        setValue(BigInteger.ZERO);
    }//constructor

    public IntegerHolder(BigInteger value) {
        setValue(value);
    }//constructor

    public void setValue(BigInteger value) {
        this._value = value;
    }//method

    public BigInteger getValue() {
        return _value;
    }//method


    private BigInteger _value;
}
