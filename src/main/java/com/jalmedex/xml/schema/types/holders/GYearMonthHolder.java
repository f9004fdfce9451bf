/*
 * Passes a GYearMonth in and out of a call by holding one reference; setValue stores whatever it
 * is given, null included, and getValue returns that same object.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.GYearMonth;

public class GYearMonthHolder {

    public GYearMonthHolder() {
        setValue(new GYearMonth());
    }//constructor

    public GYearMonthHolder(GYearMonth value) {
        setValue(value);
    }//constructor

    public void setValue(GYearMonth value) {
        this._value = value;
    }//method

    public GYearMonth getValue() {
        return _value;
    }//method


    private GYearMonth _value;
}
