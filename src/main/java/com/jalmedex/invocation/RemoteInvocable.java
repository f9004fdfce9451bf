package com.jalmedex.invocation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Represents the basic RMI remote interface for invoking a parameterized request on the target.
 *
 *
 */
public interface RemoteInvocable extends Remote {

  /**
   * RMI form of Invocable; transport failures surface as RemoteException.
   */
  InvocationResponse invoke(InvocationRequest p_request) throws RemoteException;
}
