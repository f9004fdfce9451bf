package com.obbetec.jxl.dom.impl;

import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This class provides methods for interaction with an underlying XML DOM
* Element using methods that behave specificaly for a JXL Element.
* This functionality is required in the Element subclass and in composite
* parts that reference sections of the Element-oriented document.
**/
public class XmlAdapter
{

   /** Temporary string-buffer for re-use (to avoid memory fragmentation) **/
   private static final StringBuffer tempBuffer = new StringBuffer (1000);


   // ------------------------------------------------------------------------
   //
   // Composite management
   //
   // ------------------------------------------------------------------------
   /**
   * Gets the child nodes of this node.
   * This method should be called in order to populate a new Element with
   * the XML child nodes.
   * <p>
   * <b>Note:</b> Result may vary based on the document validation rules used.
   * <p>
   * @param parent the JXLElement with the children for this node
   * @return Array of all child elements of this element, or a
   *         zero-length array if there are no child elements.
   **/
   protected static JXLElement[] getChildNodes (JXLElementImpl parent)
      throws JXLException
   {

      // Retrieve elements from list, filtering out only the Elements
      // and ignoring other nodes (e.g., text, comments, etc.)
      Vector tmp = new Vector();
      // The index passed below is the position among all child nodes, not among element children.
      // Text, comments and other nodes count too: in <a>x<b/></a> the <b> wrapper gets index 1,
      // not 0.
      Element xmlElement = parent.getXmlElement();
      NodeList list = xmlElement.getChildNodes();
      for (int i=0; i<list.getLength(); i++)
      {
         Node node = list.item(i);
         if (node.getNodeType() == Node.ELEMENT_NODE)
         {
            tmp.addElement (new JXLElementImpl(
                  parent, parent.getJxlDocument(), (Element)node, i));
         }
      } // for

      // Copy the Vector into an array
      JXLElementImpl[] children = new JXLElementImpl [tmp.size()];
      // The array's runtime type stays JXLElementImpl[], so a caller storing a JXLElement of
      // another class into the returned array gets an ArrayStoreException.
      tmp.copyInto (children);
      return (JXLElement[]) children;

   } // getChildNodes



   // ------------------------------------------------------------------------
   //
   // Text
   //
   // ------------------------------------------------------------------------
   /**
   * Gets the text for this Element.
   * All text directly contained by the Element is concatenated and
   * returned as a single string.  Mixed-content is not supported.
   * <p>
   * @param parent JXLElement with text to get.
   * @return Text contained in the text children of the element,
   *         or an empty string if there is no text value.
   **/
   protected static String getText (JXLElementImpl parent)
   {

      // Retrieve text dindependently from all text-childlen (there should be
      // at most one for each element, but if this is changed in the future,
      // we should scan all children)
      Element xmlElement = parent.getXmlElement();
      NodeList list = xmlElement.getChildNodes();
      // One static buffer serves every call, so the lock must cover clearing, filling and
      // toString. Otherwise two threads would interleave their text.
      synchronized (tempBuffer)
      {
         tempBuffer.setLength (0);
         for (int i=0; i<list.getLength(); i++)
         {
            Node node = list.item(i);
            // Adjacent text nodes are joined. CDATA sections have their own node type and are not
            // included.
            if (node.getNodeType() == Node.TEXT_NODE)
            {
               tempBuffer.append (node.getNodeValue());
            }
            else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE)
            {
               // Only the five predefined entity names add a character. Any other entity reference
               // adds nothing, and its children are not read.
               String ref = node.getNodeName();
               if (ref.equals("amp"))
                  tempBuffer.append ('&');
               else if (ref.equals("apos"))
                  tempBuffer.append ('\'');
               else if (ref.equals("lt"))
                  tempBuffer.append ('<');
               else if (ref.equals("gt"))
                  tempBuffer.append ('>');
               else if (ref.equals("quot"))
                  tempBuffer.append ('\"');
            }
         } //for

         // Do not return buffer -- safest to invoke toString in the
         // synchronize block
         return tempBuffer.toString();

      } // synchronized

   } // getText


   /** Sets the text of an XML element. If the element 
       already contains a text node, then the text is 
       set to that text node. If the element does not 
       already contain a text node, then a new text 
       node is appended as the last child. **/
   protected static void setText (JXLElementImpl parent, String text)
      throws JXLException
   {
        Element xmlElement = parent.getXmlElement();
        Document xmlDocument = xmlElement.getOwnerDocument();

        // Only the first text child is updated
        NodeList list = xmlElement.getChildNodes();
        boolean found = false;
        // The loop stops at the first text node; later text nodes keep their old values. With
        // children "a", <b/>, "c", setText("x") leaves "x", <b/>, "c", and getText then returns
        // "xc".
        for (int i=0; i<list.getLength() && !found; i++)
        {
            Node node = list.item(i);
            if (node.getNodeType() == Node.TEXT_NODE)
            {
               found = true;
               node.setNodeValue (text);
            }
        }

        if (!found)
        {
           // This is a new text section, so create and add the text
           Node node = xmlDocument.createTextNode (text);
           // The new node goes after any existing element children.
           xmlElement.appendChild (node);
        }

   } // setText



   // ------------------------------------------------------------------------
   //
   // Attribute management
   //
   // ------------------------------------------------------------------------
   /**
   * Gets the names of the the attributes contained by this Element.
   * <p>
   * @return Array of the names of the attributes of this element,
   *         or a zero-length array if there are no attributes.
   **/
   protected static String[] getAttributeNames (JXLElementImpl parent)
   {

      // Return array containing the attribute names as strings
      Element xmlElement = parent.getXmlElement();
      NamedNodeMap map = xmlElement.getAttributes();
      // Names come in NamedNodeMap order, which DOM does not define. Callers must not rely on
      // source order.
      String[] ret = new String [map.getLength()];
      for (int i=0; i<ret.length; i++)
      {
         Node attr = map.item(i);
         ret[i] = attr.getNodeName();
      }
      return ret;

   } // getAttributeNames

} // class XmlAdapter
