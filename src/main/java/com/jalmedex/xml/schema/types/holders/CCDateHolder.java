package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.CCDate;

/**
 * A CCDateHolder for passing as an INOUT&OUT parameter.
 *
 */
public class CCDateHolder {

    /**
     * Starts with a new CCDate, so getValue is non-null until null is set.
     */
    public CCDateHolder() {
        setValue(new CCDate());
    }//constructor

    public CCDateHolder(CCDate value) {
        setValue(value);
    }//constructor

    public void setValue(CCDate value) {
        this._value = value;
    }//method

    public CCDate getValue() {
        return _value;
    }//method

    private CCDate _value;
}
