package com.jalmedex.xml;

/**
 * Gives the namespace declarations in scope at the current point of a parse, so that a SAX
 * handler can resolve prefixes through the parser that feeds it.
 */
public interface NamespacesProvider {
    /**
     * The namespaces in scope now, or null outside the root element.
     */
    public Namespaces getNamespaces();
}
