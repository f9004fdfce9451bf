/*
 * Attribute names DOMNamespaces matches to find default, prefixed and target namespace
 * declarations.
 */
package com.jalmedex.xml;

public interface XmlConstants {

	public static final String ATTRIB_XMLNS = "xmlns";
	public static final String ATTRIB_XMLNS_PREFIX = "xmlns:";
	public static final String ATTRIB_TARGETNAMESPACE = "targetNamespace";
}
