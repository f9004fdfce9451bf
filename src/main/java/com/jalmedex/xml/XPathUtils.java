package com.jalmedex.xml;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XPathUtils {

	/**
	 * Gets the XPATH path leading up to the supplied element.
	 */
	public static String pathToElement(Node element) {
		if (element == null) {
			return "";
		}
		LinkedList tempStack = new LinkedList();
		// Stopping at the Document makes the path start at the root element; there are no position
		// predicates, e.g. /a/b.
		while (element != null && !(element instanceof Document)) {
			tempStack.addFirst(element.getLocalName());
			element = element.getParentNode();
		}
		// dump stack to buffer
		StringBuffer buf = new StringBuffer(128);
		int len = tempStack.size();
		for (int i = 0; i < len; i++) {
			buf.append("/").append((String) tempStack.removeFirst());
		}
		return buf.toString();
	}
}
