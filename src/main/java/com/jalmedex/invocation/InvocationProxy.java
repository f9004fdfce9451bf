package com.jalmedex.invocation;

/**
 * Represents an object used to assist clients in creating proxies for remote invocation.
 * This interface partially masks the internal details of each proxy provider.
 *
 *
 */
public interface InvocationProxy extends Invocable {

  InvocationProxy createProxy(Object target);
  /**
   * paramNumber gives how many parameters the created request is expected to hold.
   */
  InvocationRequest createRequest(String target, String methodSignature, int paramNumber);

}
