package com.jalmedex.corbastubs.api;

/**
 * An interface that describes the RPC-style invocation on a CORBA stub, accessed
 * through the IDL interface. 
 */
public interface CorbaStub extends CorbaStubBase {
  /**
   * @param remote the remote object to invoke the method on
   * @param operation the IDL method name
   * @param operands the arguments to the method
   * @return the invoked method returns
   * @as.exception CorbaStubException
   */
  public Object[] invoke(org.omg.CORBA.Object remote, String operation, Object[] operands) throws CorbaStubException;
}
