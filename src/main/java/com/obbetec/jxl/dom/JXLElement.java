/*
 * Interface for a navigable, editable XML element. It offers lookups by name, slash path or
 * attribute value, text and attribute access, and structural edits such as create, insert-before
 * and remove. getXmlElement exposes the wrapped DOM Element. Most lookup and edit methods declare
 * JXLException, which is unchecked, so callers are not forced to catch it.
 */
package com.obbetec.jxl.dom;

import org.w3c.dom.Element;

public interface JXLElement {
    JXLElement getParent() throws JXLException;
    boolean hasAncestor(String name);
    int getChildCount();
    String getName();
    
    /**
     * In JXLElementImpl, path is a slash-separated chain of child names such as a/b, and a missing
     * step yields null.
     */
    JXLElement getElement(String path) throws JXLException;
    JXLElement[] getElementList() throws JXLException;
    JXLElement[] getElementList(String name) throws JXLException;
    JXLElement[] getElementList(String name, String attr, String value)
            throws JXLException;

    JXLElement getFirstElement() throws JXLException;
    JXLElement getLastElement() throws JXLException;
    JXLElement getElement(String tag, String attribute, String value)
            throws JXLException;

    String getText();
    void setText(String text) throws JXLException;
    
    String getElementText(String tag) throws JXLException;
    void setElementText(String tag, String text) throws JXLException;

    String[] getAttributeNames();
    String getAttribute(String attr);
    void setAttribute(String attr, String value);

    void addElement(JXLElement el);
    JXLElement createElement(String tag);
    JXLElement createElement(String tag, String value) throws JXLException;

    void insertBefore(JXLElement el);
    JXLElement insertBefore(String tag) throws JXLException;
    JXLElement insertBefore(String tag, String value) throws JXLException;
    void removeElement() throws JXLException;
    
    Element getXmlElement();
}
