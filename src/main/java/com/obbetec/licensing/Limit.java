package com.obbetec.licensing;

/**
 * This interface encapsulates a single limit retrieved from the 
 * LicenseManager.
 *
 * @see com.obbetec.licensing.LicenseManager
 */
public interface Limit {


  /**
   * Return the name of this limit.
   * @return String the name of the limit
   */
  public String getName();


  /**
   * Acquire one of the resources defined by this limit.
   * @exception LimitTimeoutException if a resource is unavailable for the
   * default timeout value
   */
  public void acquire() throws LimitTimeoutException;


  /**
   * Release one of the resources defined by this limit.
   */
  public void release();


  /**
   * Return the maximum limit value.
   * @return long the limit value
   */
  public long getLimitValue();


  /**
   * Return the maximum limit value as a String.
   * @return String the limit value
   */
  public String getLimitValueAsString();


  /**
   * Return the nice display name for this limit.
   * @return String the display name for this limit
   */
  public String getDisplayName();


  /**
   * Set the nice display name for this limit.
   * @param displayName   the display name
   */
  public void setDisplayName(String displayName);

}
