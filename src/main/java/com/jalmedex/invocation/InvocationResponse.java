/*
 * An AnyValue result that may instead carry the invocation's Throwable.
 */
package com.jalmedex.invocation;

public interface InvocationResponse extends AnyValue {

  boolean errorOccurred();
  void setThrowable(Throwable t);
  Throwable getThrowable();
}
