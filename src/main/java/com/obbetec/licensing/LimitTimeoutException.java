package com.obbetec.licensing;

/**
 * This class encapsulates a LimitTimeoutException exception which is 
 * thrown when a limit fails to acquire a resource within a time limit.
 *
 * @see com.obbetec.licensing.Limit#acquire
 */
public class LimitTimeoutException extends Exception {

  /**
   * The limit that generated the exception.
   */
  Limit limit;

  /**
   * Default constructor.
   */
  public LimitTimeoutException() {
    super("Timeout waiting for resource");
  }


  /**
   * Constructor for a given limit.
   * @param limit the limit that generated the exception
   */
  public LimitTimeoutException(Limit limit) {
    // The limit must not be null here, since its display name goes into the message.
    super("Timeout waiting for resource: "+limit.getDisplayName());
    this.limit = limit;
  }


  /**
   * Returns a debug string for the exception thrown by the Limiter class
   * when the Limiter can't acquire a resource.
   * @return String a debug string
   */
  public String toString() {

    // A limit is absent only after the no-argument constructor, hence the fallback text.
    return super.getMessage() + " - " +
           (limit != null ? limit.toString() : "Unknown limit");
  }

}
