package com.jalmedex.xml.schema.types.holders;

import java.math.BigDecimal;

/**
 * A DecimalHolder for passing as an INOUT&OUT parameter.
 *
 */
public class DecimalHolder {

    public DecimalHolder() {
        // Starts at zero, built from the double 0.0, so getValue is non-null until null is set.
        setValue(new BigDecimal(0.0));
    }//constructor

    public DecimalHolder(BigDecimal value) {
        setValue(value);
    }//constructor

    public void setValue(BigDecimal value) {
        this._value = value;
    }//method

    public BigDecimal getValue() {
        return _value;
    }//method


    private BigDecimal _value;
}
