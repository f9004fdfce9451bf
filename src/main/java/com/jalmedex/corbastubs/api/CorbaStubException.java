/*
 * Signals failures in CORBA stub operations, with an optional message and cause; the cause-only
 * constructor passes a null message to the superclass.
 */
package com.jalmedex.corbastubs.api;

import com.jalmedex.utils.exception.NestingException;

/**
 * An exception class for CORBA stub operations
 *
 */
public class CorbaStubException extends NestingException {

  public CorbaStubException() {
    super();
  }

  public CorbaStubException(String msg) {
    super(msg);
  }

  public CorbaStubException(Throwable ex) {
    super(null, ex);
  }
  
  public CorbaStubException(String msg, Throwable error) {
  	super(msg, error);
  }
}
