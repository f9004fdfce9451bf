package com.obbetec.licensing;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * This class encapsulates a Limiter which allows the caller to 
 * set limits for various resources.
 *
 * @see com.obbetec.licensing.Limit
 */
class Limiter implements Limit {

  private static final Logger logger = LogControl.getLogger(
                            Limiter.class.getName());


  /**
   * Holds the limit  name.
   */
  private final String name;


  /**
   * Holds the max user resource.
   */
  private long max;


  /**
   * Holds the limit nice display name.
   */
  private String displayName;


  /**
   * Holds the default timeout in milli seconds.
   */
  private final int timeoutMillisecs = 30000;


  /**
   * Holds the resource limiting semaphore.
   */
  private final Semaphore semaphore;




  /**
   * Default constructor.
   * @param name the resource name
   * @param maxLimit the maximum limit
   */
  Limiter(String name, int maxLimit) {

    this.name = name;

    this.max = maxLimit;

    // Only have access to semaphore's if we are not unlimited.
    if (max != Integer.MAX_VALUE) {
      // A max of Integer.MAX_VALUE marks an unlimited resource and gets no semaphore. Because
      // acquire, release and getCurrentValue here all use the semaphore, unlimited limits rely on
      // the UnlimitedLimiter overrides.
      semaphore = new Semaphore(maxLimit);
    } else {
      semaphore = null;
    }

    return;
  }


  /**
   * Get the limit's name.
   * @return String the limit's name
   */
  public String getName() {

    return this.name;
  }


  /**
   * Get the limit's display name.
   * @return String the limit's nice display name, or the name if none is set
   */
  public String getDisplayName() {

    if (this.displayName != null) {

      return this.displayName;

    } else {

      return this.name;
    }
  }


  /**
   * Set the limit's display name.
   * @param displayName the limit's display name.
   */
  public void setDisplayName(String displayName) {

    this.displayName = displayName;
  }


  /**
   * Acquire a resource.
   * @exception LimitTimeoutException if this limit has been exceeded
   */
  public void acquire() throws LimitTimeoutException {

    try {
      // The first attempt waits only one millisecond, so the usual case returns quickly. Only when
      // it fails is the wait logged and extended to 30 seconds.
      if (!semaphore.attempt(1)) {

        // The resource is not currently available. Wait for it.
        logger.info("Waiting for resource: " + getDisplayName() + " limit=" + max);

        if (!semaphore.attempt(timeoutMillisecs)) {
          throw new LimitTimeoutException(this);

        }
      }

    } catch (InterruptedException ie) {
      // An interrupted wait is reported the same way as a timeout.
      throw new LimitTimeoutException(this);
    }
    
    printUsageValues("acquire");
    
    return;
  }


  /**
   * Release a resource.
   */
  public void release() {

    // Pairs with a successful acquire. The semaphore itself does not cap permits at max.
    semaphore.release();
    
    printUsageValues("release");

    return;
  }


  /**
   *  Get the maximum resource limit.
   * @return long the max resource limit
   */
  public long getLimitValue() {

    return max;
  }


  /**
   * Get the maximum resource limit.
   * @return String the max resource limit
   */
  public String getLimitValueAsString() {

    return String.valueOf(getLimitValue());
  }


  /**
   * Call to get the current resource value, example prints 10 if there are 
   * ten current resources being used.
   * @return the number of resources currently in use
   */
  public long getCurrentValue() {

    // For example, a max of 10 with 7 permits left gives 3 in use.
    return (max - semaphore.permits());
  }


  /**
   * Prints out the current usage values for the given resource, this is mainly a debug
   * method.
   * @param operation a debug string
   */
  protected void printUsageValues(String operation) {

    if (logger.isDebugEnabled()) {
    logger.debug(operation + " - " + toString());
    }
        
    return;
  }
  
  
  /**
   * prints out the current usage values for the given resource, this is mainly a debug
   * method.
   * @return a debug string
   */
  public String toString() {

    StringBuffer sb = new StringBuffer(50);

    long current = getCurrentValue();

    sb.append("Limit(");
    sb.append(getDisplayName());
    sb.append(") - ");
    sb.append("" + current + " / ");

    // Integer.MAX_VALUE prints as "Unlimited" rather than as the number.
    if (max != Integer.MAX_VALUE) {
      sb.append(max);
    } else {
      sb.append("Unlimited");
    }
    
    return sb.toString();
  }

}
