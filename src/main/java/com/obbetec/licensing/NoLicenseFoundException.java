package com.obbetec.licensing;

/**
 * Encapsulates the case when the LicenseManager cannot retrieve
 * a License file using the LicenseManager.getLicense() method.
 *
 * @see com.obbetec.licensing.LicenseManager#getLicense
 */
public class NoLicenseFoundException extends InvalidLicenseException {


  /**
   * Blank lines before and after set the instructions apart from the rest of the output.
   */
  private static final String MESSAGE =
          "\n\nBefore starting CapeConnect for the first time, you must start the Web Services Developer Center " +
          "and enter your license details or copy your license files to the JalmeDex licenses directory.\n\n";

  /**
   * Default constructor.
   */
  public NoLicenseFoundException() {
 
    super("License not found." + MESSAGE);
  }


  /**
   * Constructor with the name of the missing license.
   * @param name the file name that couldn't be found
   */
  public NoLicenseFoundException(String name) {
 
    super("License not found - " + name + MESSAGE);
  }


  /**
   * Prints the debug string for this exception.
   * @return String the debug string
   */
  public String toString() {
 
    // Only the message is returned, without the class name that Throwable.toString would prefix.
    return getMessage();
  }
}
