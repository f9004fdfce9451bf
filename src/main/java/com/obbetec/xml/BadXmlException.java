package com.obbetec.xml;

/** This class is used to throw exceptions when
 * parsing of xml is unsuccessful.
 */
public class BadXmlException extends Exception {

  // constructors...
  public BadXmlException() { super("Bad XML!"); }
  /**
   * The text becomes the exception message; no underlying Throwable is chained.
   */
  public BadXmlException(String cause) { super(cause); }
}
