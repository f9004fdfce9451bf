package com.obbetec.licensing;

/**
 * This class acts as the base for all checked exceptions thrown by the license manager.
 */
public class LicensingException extends Exception {

  /**
   * Default constructor.
   */
  public LicensingException() {
 
    // Fixed message for callers that have no detail to give.
    super("Licensing exception");
  }


  /**
   * Constructor with a message.
   * @param msg the exception message
   */
  public LicensingException(String msg) {
 
    super(msg);
  }
}
