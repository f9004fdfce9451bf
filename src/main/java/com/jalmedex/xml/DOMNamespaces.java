package com.jalmedex.xml;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Utility class that keeps track of namespace definitions found on DOM elements.
 * Keeps track of namespace abbreviation <-> URI mappings and generates
 * new namespace tags as necessary
 *
 */
public final class DOMNamespaces extends Namespaces {

	/**
	 * Debug output is written only when this module's debug level is above 5, per attribute read.
	 */
	private static final String MODULE = "common.xml.DOMNamespaces";
	private static final Logger logger = LogControl.getLogger(MODULE);

	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	/**
	 * Creates a stack with no parent.
	 */
	public DOMNamespaces() {
	}

	/**
	 * Creates a stack for the supplied element without a parent.
	 */
	public DOMNamespaces(Element element) {
		this(element, false);
	}

	/**
	 * Creates a stack for the supplied parent and element.
	 */
	public DOMNamespaces(Element element, Namespaces parent) {
		// Only this element's own declarations are loaded; the supplied parent then fills in the
		// default and target namespace where this element sets none.
		this(element, false);
		setParent(parent);
	}

	/**
	 * Creates a stack with the supplied element and optional parent elements.
	 */
	public DOMNamespaces(Element element, boolean withParents) {
		if (element == null) {
			return;
		}

		if (!withParents) {
			add(element);
		} else {
			Namespaces parent = null;
			Node n = element.getParentNode();
			if (n != null && n instanceof Element) {
				// Recursion builds one stack per ancestor element and stops at the first
				// non-Element parent, such as the Document.
				parent = new DOMNamespaces((Element) n, true);
			}
			// The parent is linked before add, so inherited default and target namespaces are
			// replaced by this element's own attributes.
			setParent(parent);
			add(element);
		}
	}

	/**
	 * Adds all the namespace definitions from the supplied element
	 * into this namespace stack.
	 */
	public void add(Element element) {
		if (element == null) {
			return;
		}
		NamedNodeMap attributes = element.getAttributes();
		int len = (attributes == null) ? 0 : attributes.getLength();
		// The debug level is read once per element, not per attribute.
		boolean details = (DEBUG.getDebugLevel() > 5);
		for (int i = 0; i < len; i++) {
			Attr attrib = (Attr) attributes.item(i);
			String name = attrib.getName();
			if (XmlConstants.ATTRIB_XMLNS.equals(name)) {
				setDefaultNamespace(attrib.getValue());
				if (details) {
					logger.debug("setting default namespace = "
							+ attrib.getValue());
				}

			} else if (XmlConstants.ATTRIB_TARGETNAMESPACE.equals(name)) {
				// Attributes other than xmlns, xmlns:* and targetNamespace are ignored.
				setTargetNamespace(attrib.getValue());
				if (details) {
					logger.debug("setting targetNamespace = "
							+ attrib.getValue());
				}

			} else if (name.startsWith(XmlConstants.ATTRIB_XMLNS_PREFIX)) {
				// For example, "xmlns:soap" gives tag "soap"; a bare "xmlns:" gives an empty tag,
				// which add treats as the default namespace.
				String nsTag = name.substring(XmlConstants.ATTRIB_XMLNS_PREFIX
						.length());
				String nsUri = attrib.getValue();

				// This throws IllegalArgumentException if the tag is already in this stack's own
				// map, e.g. when add(Element) runs twice on one stack.
				add(nsTag, nsUri);
			}
		}
	}
}
