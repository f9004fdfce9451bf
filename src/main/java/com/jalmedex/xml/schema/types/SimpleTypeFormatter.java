package com.jalmedex.xml.schema.types;

import java.io.Serializable;

/**
 * This interface is used to serialize {@link java.lang.Object}s
 * as simple types in XML documents with the aid of a {@link SchemaTypeRegistry}.
 */
public interface SimpleTypeFormatter extends Serializable {
    /**
     * Format this object to be used in an XML document.
     * Object can be one of several types depending on the specialized formatter.
     *
     * @param obj the object to format
     */
    public String format(Object obj) throws ClassCastException;
}
