/*
 * Holds a GYear reference for a callee to overwrite and the caller to read back; the empty
 * constructor seeds a new GYear, and the other stores the one it is given.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.GYear;

public class GYearHolder {

    public GYearHolder() {
        setValue(new GYear());
    }//constructor

    public GYearHolder(GYear value) {
        setValue(value);
    }//constructor

    public void setValue(GYear value) {
        this._value = value;
    }//method

    public GYear getValue() {
        return _value;
    }//method


    private GYear _value;
}
