/*
 * Carries a GDay reference out of a call: setValue stores the given object as is, and the default
 * constructor seeds a new GDay.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.GDay;

public class GDayHolder {

    public GDayHolder() {
        setValue(new GDay());
    }//constructor

    public GDayHolder(GDay value) {
        setValue(value);
    }//constructor

    public void setValue(GDay value) {
        this._value = value;
    }//method

    public GDay getValue() {
        return _value;
    }//method


    private GDay _value;
}
