package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.CCTime;

/**
 * A CCTimeHolder for passing as an INOUT&OUT parameter.
 *
 */
public class CCTimeHolder {

    /**
     * The only constructor, and it starts with a new CCTime rather than null.
     */
    public CCTimeHolder() {
        setValue(new CCTime());
    }//constructor

    public void setValue(CCTime value) {
        this._value = value;
    }//method

    public CCTime getValue() {
        return _value;
    }//method

    private CCTime _value;
}
