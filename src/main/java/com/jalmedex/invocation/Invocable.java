package com.jalmedex.invocation;

/**
 * Represents any object which is capable of accepting an invocation request and
 * returning a response.
 *
 *
 */
public interface Invocable {

  /**
   * Handles one request and returns its response; failures are carried in the response.
   */
  InvocationResponse invoke(InvocationRequest p_request);

}
