/*
 * Carries a GMonth out of a call; with only a no-argument constructor, any starting value other
 * than a new GMonth needs a setValue call.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.GMonth;

public class GMonthHolder {

    public GMonthHolder() {
        setValue(new GMonth());
    }//constructor

    public void setValue(GMonth value) {
        this._value = value;
    }//method

    public GMonth getValue() {
        return _value;
    }//method

    private GMonth _value;
}
