/*
 * Holds a DOM Document, a JXLElementImpl wrapper for its root element, and a list of change
 * listeners. Element mutations call back into fireElementChangedEvent. That method passes the
 * changed element to each registered listener, synchronously and in the order the listeners were
 * added.
 */
package com.obbetec.jxl.dom.impl;

import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.obbetec.jxl.event.JXLDocumentListener;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;

public class JXLDocumentImpl implements JXLDocument {
    
    private Document xmlDocument;
    private JXLElement rootElement;
    private Vector listenerList; 
    
    public JXLDocumentImpl(Document doc) throws JXLException{
        // This field is assigned before the root wrapper is built, because the JXLElementImpl
        // constructor reads the Document back through getXmlDocument.
        xmlDocument = doc;
        // The root gets a null parent and position 0, which start every getFull chain.
        rootElement = new JXLElementImpl(null, this, doc.getDocumentElement(), 0);
        listenerList = new Vector();
    }
    
    public void addDocumentListener(JXLDocumentListener listener){
        // Vector allows duplicates, so a listener added twice is notified twice, and
        // removeDocumentListener drops only one occurrence.
        listenerList.addElement(listener);
    }
    
    public void removeDocumentListener(JXLDocumentListener listener){
        listenerList.removeElement(listener);
    }
    
    protected void fireElementChangedEvent(JXLElement source){
        Enumeration e = listenerList.elements();
        
        while(e.hasMoreElements()){
            JXLDocumentListener l = (JXLDocumentListener)e.nextElement();
            l.elementChanged(source);
        }
    }
    
    public JXLElement getDocumentElement(){
        return rootElement;
    }
    
    public Document getXmlDocument(){
        return xmlDocument;
    }
}
