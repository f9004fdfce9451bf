/*
 * Lets a method hand back a GMonthDay through a parameter: setValue replaces the stored reference
 * without copying it, getValue returns it, and the default constructor starts with a new
 * GMonthDay.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.GMonthDay;

public class GMonthDayHolder {

    public GMonthDayHolder() {
        setValue(new GMonthDay());
    }//constructor

    public GMonthDayHolder(GMonthDay value) {
        setValue(value);
    }//constructor

    public void setValue(GMonthDay value) {
        this._value = value;
    }//method

    public GMonthDay getValue() {
        return _value;
    }//method


    private GMonthDay _value;
}
