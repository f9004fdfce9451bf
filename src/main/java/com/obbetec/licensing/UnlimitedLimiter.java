package com.obbetec.licensing;

/**
 * This class encapsulates an unlimited limiter which allows setting 
 * limits counters which are not checked.
 *
 * @see com.obbetec.licensing.Limiter
 */
class UnlimitedLimiter extends Limiter {


  /**
   * Holds the counter for this limit.
   */
  private long current;


  /**
   * Default constructor.
   * @param limitName the limits description
   */
  UnlimitedLimiter(String limitName) {

    // Integer.MAX_VALUE makes the base class skip its semaphore, so every method that would use it
    // is overridden here.
    super(limitName, Integer.MAX_VALUE);
  }


  /**
   * Returns a string indicating it is unlimited.
   * @return String indicated it is unlimited
   */
  public String getLimitValueAsString() {

    return "UNLIMITED";
  }


  /**
   * Return the counter value.
   * @return long the counter value
   */
  public long getCurrentValue() {

    // Reports this counter, since the base version would read the absent semaphore.
    return current;
  }


  /**
   * Increments the count.
   * @exception LimitTimeoutException should never be thrown
   */
  public void acquire() throws LimitTimeoutException {

    // Never blocks and never throws. The count only records use for the debug output.
    current++;

    printUsageValues("acquire");

    return;
  }


  /**
   * Decrements the count.
   */
  public void release() {

    current--;
    
    printUsageValues("release");

    return;
  }

}
