/*
 * Wraps a DOM Element as a JXLElement, with lookups by slash-separated child names, attribute and
 * text access, and edits that write straight to the DOM. Each wrapper keeps its JXL parent, owning
 * document and a position number. Child wrappers come from XmlAdapter and, with caching switched
 * off, are rebuilt on every list request. Mutations end in fireElementChangedEvent, which clears
 * the children array and forwards the element to the JXLDocumentImpl listeners. Text edits and
 * insert/remove notify the parent rather than the element itself. Equality compares the chain of
 * names and positions from the root.
 */
package com.obbetec.jxl.dom.impl;

import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JXLElementImpl implements JXLElement {

    /**
     * While this is false, getElementList ignores the children array and asks XmlAdapter for fresh
     * wrappers on every call.
     */
    private final static boolean USE_CACHE = false; 
    private final static boolean DEBUG = false;
    private final static boolean DEBUG_HASH = false;
    /**
     * Shared counter for instanceId, read and advanced only through the synchronized
     * getNextInstance, so concurrently built wrappers get distinct ids.
     */
    private static int nextInstance = 0;
    private int instanceId;
    protected JXLDocument jxlDocument;
    protected Document doc;
    protected Element xmlElement;
    protected JXLElement parent;
    protected JXLElement[] children;
    /**
     * The root is built with 0, and elements made by createElement or insertBefore get -1. getFull
     * uses this number to tell same-named siblings apart.
     */
    protected int position;

    protected JXLElementImpl(JXLElementImpl parent, JXLDocument jxlDocument, Element xmlElement, int position)
    		throws JXLException {

        // Both checks run before any field is set or an instance id is taken.
        if (jxlDocument == null) { 
        	throw new JXLException("invalid document");
        }

        if (xmlElement == null) {
        	throw new JXLException("invalid xmlElement");
        }

        this.parent = parent;
        this.xmlElement = xmlElement;
        this.position = position;
        this.jxlDocument = jxlDocument;

        // This is the factory for new elements. The owning document must already return its
        // Document at this point.
        doc = jxlDocument.getXmlDocument();

        if (DEBUG) debug("constructor: position=" + position);

        instanceId = getNextInstance();
    }

    protected void setJxlDocument(JXLDocument jxlDocument) {
        this.jxlDocument = jxlDocument;
    }

    protected JXLDocument getJxlDocument() {
        return jxlDocument;
    }

    public String getName() {
        // The tag is trimmed, so every name comparison in this class matches against the trimmed
        // tag.
        return xmlElement.getTagName().trim();
    }

    public JXLElement getElement(String path) throws JXLException {
        if (DEBUG) debug("getElement: path=" + path);
        
        // Only a slash after the first character splits the path. For "a/b/c", the first child
        // named "a" is found and asked for "b/c". A leading slash gives index 0, so "/a" is looked
        // up as a literal name.
        int i = path.indexOf('/');
        if (i > 0) {
            String pathRoot = path.substring(0, i);
            String pathRemainder = path.substring(i + 1);
            JXLElement next = getElementWithName(pathRoot);
            return (next == null) ? null : next.getElement(pathRemainder);
        }
        return getElementWithName(path);
    }

    private JXLElement getElementWithName(String name) throws JXLException {
        // This is a linear scan of freshly built children. The first exact, case-sensitive match
        // wins, so later same-named siblings are never returned.
        JXLElement[] jxlElement = getElementList();

        for (int i = 0; i < jxlElement.length; i++) {
            if (jxlElement[i].getName().equals(name)) {
            	return jxlElement[i];
            }
        }
        if (DEBUG) debug("getElementWithName: endName:unknown");
        return null;
    }

    public JXLElement[] getElementList(String name) throws JXLException {
        if (DEBUG) debug("getElementList: name=" + name);

        // For "a/b", only the first child named "a" is searched, and all of its "b" children are
        // returned. If no "a" exists, the result is an empty array rather than null.
        if (name.indexOf("/") > 0) {
            if (DEBUG) debug("has /");
            int pos = name.indexOf("/");
            String startName = name.substring(0, pos);
            String restOfName = name.substring(pos + 1);
            JXLElement startElem = getElement(startName);
            if (startElem == null) {
                return new JXLElementImpl[0];
            }
            return startElem.getElementList(restOfName);
        } 
        else {
            if (DEBUG) debug("does NOT have /");
            Vector tmp = new Vector();
            JXLElement[] jxlElement = getElementList();
            for (int i = 0; i < jxlElement.length; i++) {
                if (jxlElement[i].getName().equals(name)) {
                	tmp.add(jxlElement[i]);
                }
            }
            // Copying into a JXLElementImpl array needs every child wrapper to be a
            // JXLElementImpl, or copyInto throws ArrayStoreException.
            JXLElementImpl[] ret = new JXLElementImpl[tmp.size()];
            tmp.copyInto(ret);

            if (DEBUG) debug("endName:returning " + ret.length);

            return ret;
        }
    }

    public JXLElement[] getElementList(String name, String attrName, String attrValue)
    		throws JXLException {
        if (DEBUG) debug("getElementList: name=" + name + " attrname=" + attrName + " value=" + attrValue);

        // Attribute filtering looks at direct children only. A name with a slash past its first
        // character is rejected with IllegalArgumentException.
        if (name.indexOf("/") > 0) {
            throw new IllegalArgumentException("feature not supported just yet!");
        }

        Vector tmp = new Vector();
        JXLElement[] jxlElement = getElementList();

        for (int i = 0; i < jxlElement.length; i++) {
            // The name test runs first, so getAttribute is called only on children with the right
            // tag. A DOM Element returns an empty string for a missing attribute, so such children
            // match only when attrValue is empty.
            if (jxlElement[i].getName().equals(name) && 
            					jxlElement[i].getAttribute(attrName).equals(attrValue)){
            	tmp.add(jxlElement[i]);
            }
        }
        JXLElementImpl[] ret = new JXLElementImpl[tmp.size()];
        tmp.copyInto(ret);

        if (DEBUG) debug("endName:returning " + ret.length);

        return ret;
    }

    public JXLElement getElement(String tag, String attrName, String attrValue)
    		throws JXLException {
        if (DEBUG) debug("getElement: name=" + tag + " attr=" + attrName + " attrValue=" + attrValue);

        JXLElement[] list = getElementList(tag, attrName, attrValue);
        return (list.length == 0) ? null : list[0];
    }
    // getElement(String name, String attrName, String attrValue)

    public JXLElement[] getElementList() throws JXLException {
        // With USE_CACHE false this branch never returns. The children array is overwritten each
        // time and feeds only the debug listing.
        if (USE_CACHE && (children != null)) return children;

        children = XmlAdapter.getChildNodes(this);

        if (DEBUG) {
            debug("getElementList count=" + children.length);

            for (int i = 0; i < children.length; i++) {
                debug("getElementList #" + i + " '" + children[i].getName() + "'");
            }
        }
        return children;
    }

    public String getText() {
        String txt = XmlAdapter.getText(this);

        // Callers never see leading or trailing whitespace from the DOM text, and a null from
        // XmlAdapter passes through unchanged.
        return (txt != null) ? txt.trim() : null;
    }

    public void setText(String text) throws JXLException {
        if (DEBUG) debug("setText: text=" + text);

        XmlAdapter.setText(this, text);

        // The change is reported to the parent, not to this element, so for the root, whose parent
        // is null, no listener hears about it.
        JXLElementImpl parent = (JXLElementImpl)getParent();
        if (parent!=null) parent.fireElementChangedEvent();;
    }

    public String getAttribute(String name) {
        if (DEBUG) debug("getAttribute: name=" + name);

        String attr = xmlElement.getAttribute(name);
        return (attr != null) ? attr.trim() : null;
    }

    public void setAttribute(String name, String value) {
        if (DEBUG) debug("setAttribute: name=" + name + " value=" + value);

        xmlElement.setAttribute(name, value);
        // Unlike setText, an attribute change is reported with this element itself as the source.
        fireElementChangedEvent();
    }

    public String getElementText(String name) throws JXLException {
        if (DEBUG) {
        	debug("getElementText: name=" + name);
        }

        // The name may be a slash path, as in getElement. A missing element is an error here,
        // whereas setElementText creates it.
        JXLElement elem = getElement(name);

        if (elem==null) {
            throw new JXLException("Element " + name + " not found in " + getName());
        }
        return elem.getText();
    }

    public void setElementText(String name, String text) throws JXLException {
        if (DEBUG) debug("setElementText: name=" + name + " text=" + text);

        JXLElement elem = getElement(name);

        if (elem == null) {
            // A missing element is appended as the last direct child with this tag name.
            elem = createElement(name);
        }
        elem.setText(text);
    }

    public void addElement(JXLElement element) {
        if (DEBUG) debug("addElement: element=" + element.getName());

        // The argument must be a JXLElementImpl. appendChild moves its node if it already sits
        // elsewhere in the tree, while the argument's parent and position fields stay as they
        // were.
        xmlElement.appendChild(((JXLElementImpl)element).getXmlElement());
        fireElementChangedEvent();
    }

    public JXLElement createElement(String tag) {
        if (DEBUG) debug("createElement: tag=" + tag);

        Element el = doc.createElement(tag);
        xmlElement.appendChild(el);

        fireElementChangedEvent();

        // The returned wrapper has position -1, so getFull labels it tag[-1] whatever its real
        // index.
        return new JXLElementImpl(this, this.jxlDocument, el, -1);
    }

    public JXLElement createElement(String tag, String value) throws JXLException {
        if (DEBUG) debug("createElement: tag=" + tag + " value=" + value);

        JXLElement newElement = createElement(tag);
        // createElement already fired an event for this element, and setText on the child notifies
        // this element again, so listeners get two events.
        newElement.setText(value);

        return newElement;
    }

    public void insertBefore(JXLElement element) {
        if (DEBUG) debug("insertBefore: element=" + element.getName());

        Element el = (Element)((JXLElementImpl)element).getXmlElement();
        // The given node becomes the preceding DOM sibling of this element, and the notification
        // goes to this element's JXL parent.
        xmlElement.getParentNode().insertBefore(el, xmlElement);
        JXLElementImpl parent = (JXLElementImpl)getParent();
        if (parent!=null) parent.fireElementChangedEvent();;
    }

    public JXLElement insertBefore(String tag) throws JXLException {
        if (DEBUG) debug("insertBefore: tag=" + tag);

        Element el = doc.createElement(tag);
        // This needs the DOM parent to be an Element. For the document element, the parent node is
        // the Document, so this cast throws ClassCastException.
        Element xmlParent = (Element)xmlElement.getParentNode();

        xmlParent.insertBefore(el, xmlElement);

        JXLElementImpl parent = (JXLElementImpl)getParent();
        if (parent!=null) parent.fireElementChangedEvent();

        // The new sibling shares this element's JXL parent and gets position -1.
        return new JXLElementImpl((JXLElementImpl)getParent(), this.jxlDocument, el, -1);
    }

    public JXLElement insertBefore(String tag, String value) throws JXLException {
        if (DEBUG) debug("insertBefore: tag=" + tag + " value=" + value);

        JXLElement jxlElement = insertBefore(tag);

        jxlElement.setText(value);

        return jxlElement;
    }

    public void removeElement() throws JXLException {
        if (DEBUG) debug("removeElement");

        // Only the DOM node is detached. This wrapper keeps its parent reference, so getParent and
        // getFull still report the old location.
        xmlElement.getParentNode().removeChild(xmlElement);

        JXLElementImpl parent = (JXLElementImpl)getParent();
        if (parent!=null) parent.fireElementChangedEvent();
    }

    public JXLElement getFirstElement() throws JXLException {
        if (DEBUG) debug("getFirstElement");

        JXLElement[] list = getElementList();
        return (list.length == 0) ? null : list[0];
    }

    public JXLElement getLastElement() throws JXLException {
        if (DEBUG) debug("getLastElement");

        JXLElement[] list = getElementList();

        return (list.length == 0) ? null : list[list.length - 1];
    }

    public Element getXmlElement() {
        return xmlElement;
    }

    public String[] getAttributeNames() {
        return XmlAdapter.getAttributeNames(this);
    }

    public int hashCode() {
        // The hash depends only on the tag name, so all same-named elements share a hash value.
        int hash = getName().hashCode();

        if (DEBUG_HASH) debug("hashcode=" + hash);

        return hash;
    }

    public boolean equals(Object other) {
        boolean ret;
        if (other instanceof JXLElementImpl) {
            // Equality compares the strings from getFull, not DOM node identity. Two wrappers
            // match when their name and position chains agree, so two same-tag siblings created by
            // createElement (both at position -1) compare equal.
            String e1 = getFull(this);
            String e2 = getFull((JXLElementImpl)other);
            ret = e1.equals(e2);
        } 
        else {
            ret = false;
        }
        if (DEBUG_HASH) debug("equals[" + other + "]" + " returns " + ret);
        return ret;
    }

    protected String getAsString(boolean includeText) {
        StringBuffer buf = new StringBuffer();

        buf.append("<");
        buf.append(getName());
        String[] attr = getAttributeNames();
        for (int i = 0; i < attr.length; i++) {
            buf.append(" ");
            buf.append(attr[i]);
            buf.append("=\"");
            buf.append(getAttribute(attr[i]));
            buf.append("\"");
        }
        buf.append(">");

        // For example, tag item with attribute id="7" and text x gives <item id="7">x</item>. When
        // text is excluded, or getText returns null, only the opening tag is emitted, and
        // attribute values are inserted as they are.
        if (includeText) {
            String txt = getText();
            if (txt != null) {
                buf.append(txt);
                buf.append("</");
                buf.append(getName());
                buf.append(">");
            }
        }
        return (buf.toString());
    }

    public String toString() {
        return getAsString(true);
    }

    /**
     * This recurses up the parent chain. For a root doc at position 0 and a child item made by
     * createElement, the result is ::doc[0]::item[-1].
     */
    public String getFull(JXLElementImpl el) {
        String str = "";
        JXLElementImpl parent = (JXLElementImpl)el.getParent();

        if (parent != null) {
            str = getFull(parent);
        }
        str += "::";
        str += el.getName() + "[" + el.position + "]";
        return str;
    }

    protected void fireElementChangedEvent() {
        // The child array is cleared before notifying. The cast below requires the owning document
        // to be a JXLDocumentImpl.
        children = null;

        if (jxlDocument != null) {
            ((JXLDocumentImpl)jxlDocument).fireElementChangedEvent(this);
        }
    }

    public int getChildCount() {
        // A fresh child list is built on each call, so each count repeats the XmlAdapter work.
        return getElementList().length;
    }

    public JXLElement getParent() throws JXLException {
        return parent;

    }

    private void debug(String message) {
        System.out.println("JXLElementImpl[<" + getName() + ">,#" + instanceId + "]" + message);
    }

    private static synchronized int getNextInstance() {
        // Because the method is synchronized, the read and the increment happen as one step, so no
        // two instances receive the same id.
        return nextInstance++;
    }

    public boolean hasAncestor(String name) {
        // The walk starts at the parent, so an element's own name never counts, and it stops at
        // the root, whose parent is null.
        JXLElement test = getParent();
        while (test != null) {
            if (test.getName().equals(name)) {
            	return true;
            }
            test = test.getParent();
        }
        return false;
    }
}
