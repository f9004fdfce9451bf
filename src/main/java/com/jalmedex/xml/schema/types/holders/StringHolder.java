package com.jalmedex.xml.schema.types.holders;

/**
 * A StringHolder for passing as an INOUT&OUT parameter.
 *
 */
public class StringHolder {

    public StringHolder() {
        // Starts with an empty string, so getValue is non-null until null is set.
        setValue(new String());
    }//constructor

    public StringHolder(String value) {
        setValue(value);
    }//constructor

    public void setValue(String value) {
        this._value = value;
    }//method

    public String getValue() {
        return _value;
    }//method


    private String _value;
}
