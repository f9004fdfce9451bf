package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.DateTime;

/**
 * A DateTimeHolder for passing as an INOUT&OUT parameter.
 *
 */
public class DateTimeHolder {

    /**
     * Starts with a new DateTime, so getValue is non-null until null is set.
     */
    public DateTimeHolder() {
        setValue(new DateTime());
    }//constructor

    public DateTimeHolder(DateTime value) {
        setValue(value);
    }//constructor

    public void setValue(DateTime value) {
        this._value = value;
    }//method

    public DateTime getValue() {
        return _value;
    }//method

    private DateTime _value;
}
