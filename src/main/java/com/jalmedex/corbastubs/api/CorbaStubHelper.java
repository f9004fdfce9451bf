package com.jalmedex.corbastubs.api;

import org.omg.CORBA.Any;

/**
 * An interface to the CORBA Helper class that wraps a specific Java stub
 */
public interface CorbaStubHelper extends CorbaStubBase {
  /**
   * Insert a Java object into an Any
   * @param any the Any to insert into
   * @param object the Java type
   * @as.exception When the insert fails
   */
  public void insert(Any any, Object object) throws CorbaStubException ;

  /**
   * Extract a Java Object from an Any
   * @param any the Any to extract from
   * @return a Java object
   * @as.exception When the extract fails
   */
  public Object extract(Any any) throws CorbaStubException ;

  /**
   * Narrow a CORBA type to the specific stub type
   * @param object the CORBA object to narrow from
   * @return the narrowed object
   * @as.exception When the narrow fails
   */
  public org.omg.CORBA.Object narrow(org.omg.CORBA.Object object) throws CorbaStubException;

}
