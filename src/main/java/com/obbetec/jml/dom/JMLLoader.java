package com.obbetec.jml.dom;

/**
 * This interface represents an object that can dynamically import
 * classes on demand.
 */
public interface JMLLoader
{
  /**
   * This is called when we need to load a class reference.
   *
   * @param parent the parent object to read package info from
   * @param classname the name of class to load
   * @param useExclusionList the exclusion list setting
   * @return the new class reference, or null if it could not be found
   * @exception Exception all other Java exceptions
   */
  public JMLClass importClass(JMLComponent parent, String classname, boolean useExclusionList)
    throws Exception;
}
