package com.jalmedex.ccvalue;

/**
 * A value held as one object, e.g. a string, a number or a date.
 **/
public interface SimpleValue extends CCValue {

    public void setRepresentation (Object representation);
}
