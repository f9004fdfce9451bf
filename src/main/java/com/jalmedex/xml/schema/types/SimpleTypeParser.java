package com.jalmedex.xml.schema.types;

import java.io.Serializable;
import java.text.ParseException;

/**
 * This interface is used to deserialize XML documents into
 * {@link java.lang.Object}s with the aid of a {@link SchemaTypeRegistry}.
 */
public interface SimpleTypeParser extends Serializable {
    /**
     * Parse String in the simple type to an object.
     * Types can be one of several types depending on the specialized parser.
     *
     * @param s the String to parse
     */
    public Object parse(String s) throws ParseException;
}
