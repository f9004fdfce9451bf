/*
 * Interface for an XML document wrapper that gives its root JXLElement and the underlying DOM
 * Document, and adds or removes change listeners.
 */
package com.obbetec.jxl.dom;

import com.obbetec.jxl.event.JXLDocumentListener;

import org.w3c.dom.Document;

public interface JXLDocument  {
    JXLElement getDocumentElement();
    Document getXmlDocument() throws JXLException;
    void addDocumentListener(JXLDocumentListener listener);
    void removeDocumentListener(JXLDocumentListener listener);
}
