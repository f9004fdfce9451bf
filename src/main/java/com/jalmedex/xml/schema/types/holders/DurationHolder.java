/*
 * Holds one Duration reference that a callee can replace through setValue and the caller reads
 * back through getValue; the no-argument form starts with a new Duration.
 */
package com.jalmedex.xml.schema.types.holders;

import com.jalmedex.xml.schema.types.Duration;

public class DurationHolder {

    public DurationHolder() {
        setValue(new Duration());
    }//constructor

    public DurationHolder(Duration value) {
        setValue(value);
    }//constructor

    public void setValue(Duration value) {
        this._value = value;
    }//method

    public Duration getValue() {
        return _value;
    }//method

    private Duration _value;
}
