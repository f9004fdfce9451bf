package com.jalmedex.corbastubs.api;

import org.omg.CORBA.TypeCode;

/**
 * The base interface for all CORBA stub types
 */
public interface CorbaStubBase {

  /**
   * Any of these can fail, because implementations resolve them through the stub class.
   */
  public TypeCode getCorbaType() throws CorbaStubException;

  public Class getJavaType() throws CorbaStubException;

  public String id() throws CorbaStubException;

}
