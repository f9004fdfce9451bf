package com.obbetec.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** This interface is used to declare
 * classes capable of being streamed to/from
 * XML.
 */
public interface Xmlizable {

  // methods ...
  public String getTagName();
  /**
   * Implementations report unparseable input through the checked BadXmlException.
   */
  public void readFromXml(Element elem) throws BadXmlException;
  public Element formatToXml(Document doc);
}
