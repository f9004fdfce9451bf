package com.obbetec.xml.utils;

import com.jalmedex.logger.Log;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The class is used to to perform XML utilities
 * on elements of an XML Document.
 */
public class XmlUtils {

  // constants...
  public static final String SUBSYSTEM = "XmlUtils";

  // constructor...
  public XmlUtils() {
  }

  /** Gets an element from inside the XML document
   * using a path expression like
   * tag1/tag2/tag3
   * matches tag3 inside tag2 inside tag1 (where tag1 is the root tag)
   * @param start Where to start
   * @param path The path of the element to retrieve
   * @return The element found at that path. null if none.
   */
  public static Element getElementByPath(Element start, String path)
  {
    Element elem = null;
    StringTokenizer tok = new StringTokenizer(path, "/");
    String rootTagName = start.getTagName();
    // The first token must name the start element itself. A path with no tokens, such as "" or
    // "/", makes nextToken throw NoSuchElementException.
    String expectedRootName = tok.nextToken();
    if (!rootTagName.equals(expectedRootName)) {
      Log.warning(SUBSYSTEM, "Root tag names do not match! - expected=<" + expectedRootName + "> - received=<" + rootTagName +">");
      return null;
    }

    elem = start; // root tag
    while(tok.hasMoreTokens() && elem != null)
    {
      String nextTagName = tok.nextToken();
      // getElementsByTagName searches all descendants in document order, not only direct children.
      // So with "a/b", the first b nested anywhere under a is taken.
      NodeList list = elem.getElementsByTagName(nextTagName);
      if (list.getLength() <= 0)
      {
        elem = null;
        break;
      }

      // assume 1 item in list with given TagName
      Node itemNode = list.item(0); // get 1st entry
      if (itemNode.getNodeType() != Node.ELEMENT_NODE)
      {
        elem = null;
        break;
      }

      // now step to next element
      elem = (Element)itemNode;
    }
    return elem;
  }

  /** Gets the text element that follows the tag
   * identified by the element. e.g. if
   * the element represents <tag> text </tag>
   * then "text" is returned.
   * @return the text on success. null if none.
   */
  public static String getElementText(Element node) {
    if (node == null) return null;
    String text = null;

    NodeList childNodes = node.getChildNodes();
    for(int i=0; i<childNodes.getLength(); i++) {
      Node childNode = childNodes.item(i);
      int childNodeType = childNode.getNodeType();
      // Only the first direct text child is returned, untrimmed. Text split by child elements or
      // comments yields just its first piece.
      if (childNodeType == Node.TEXT_NODE) {
        text = childNode.getNodeValue();
        break;
      }
    }
    return text;
  }

  /** Sets the node in the given XML document using a path
   * e.g. "tag1/tag2"
   * @param path A path of the form aaa/bbb/ccc
   * @param xmlDoc The xml document with which to perform the look up.
   */
  public static void addElementByPath(Document xmlDoc, String path, Node newNode) {
    StringTokenizer tok = new StringTokenizer(path, "/");
    Element root = xmlDoc.getDocumentElement();
    String rootTagName = root.getTagName();
    String expectedRootName = tok.nextToken();
    // Unlike getElementByPath, a root mismatch here throws instead of returning null.
    if (!rootTagName.equals(expectedRootName)) {
      Log.error(SUBSYSTEM, "Root tag names do not match! - expected=<" + expectedRootName + "> - received=<" + rootTagName +">");
      throw new IllegalArgumentException("Root tag name not correct");
    }

    Element elem = root; // root tag
    while(tok.hasMoreTokens() && elem != null)
    {
      String nextTagName = tok.nextToken();
      NodeList list = elem.getElementsByTagName(nextTagName);
      // Missing path segments are created, so every later segment ends up nested under the newly
      // made element.
      if (list.getLength() <= 0) {
        // create sub-element with appropriate tag name.
        Element newElem = xmlDoc.createElement(nextTagName);
        elem.appendChild(newElem);
        elem = newElem;
        continue; // next token
      }

      // assume 1 item in list with given TagName
      Node itemNode = list.item(0); // get 1st entry
      if (itemNode.getNodeType() != Node.ELEMENT_NODE)
      {
        elem = null;
        break;
      }

      // now step to next element
      elem = (Element)itemNode;
    }

    // attach to the element found at the path (warn if there is none)
    if (elem != null) {
      if (newNode.getNodeType() == Node.TEXT_NODE) {
        // remove all pre-existing text..
        NodeList childList = elem.getChildNodes();
        // Iterate backwards because the child list is live. Removing a node shifts the indices
        // after it. Only text children are cleared; other node types are appended alongside
        // existing children.
        for(int i=childList.getLength()-1; i>=0; i--) {
          int childType = childList.item(i).getNodeType();
          if (childType == Node.TEXT_NODE) elem.removeChild(childList.item(i));
        }
      }
      elem.appendChild(newNode);

    } else {
      Log.warning("No parent element to add node to: path=" + path + " xmlDoc=" + xmlDoc);
    }
  }

  /**
   * Removes the element at the given path from the XML document
   * e.g. "tag1/tag2"
   * @param path A path of the form aaa/bbb/ccc
   * @param xmlDoc The xml document with which to perform the look up.
   */
  public static void removeElementByPath(Document xmlDoc, String path) {
    // The path must begin with the root tag name. A mismatch or a missing element leads to the
    // warning below.
    Element elem = getElementByPath(xmlDoc.getDocumentElement(), path);
    if (elem != null) {
      Node parent = elem.getParentNode();
      parent.removeChild(elem);
    } else {
      Log.warning("Could not find XML item to remove: " + path);
    }
  }

}
