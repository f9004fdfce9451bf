/*
 * Carries an invocation's result value, inherited from DynamicValue, plus an optional Throwable
 * whose presence marks an error. Both getThrowable and clone copy the Throwable by serializing and
 * deserializing it through MarshalledObject; getThrowable does so only when the Throwable's class
 * came from a ClassLoader other than the context and system loaders. equals, hashCode and toString
 * extend the inherited ones with the Throwable.
 */
package com.jalmedex.invocation.call;

import com.jalmedex.invocation.InvocationResponse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.server.RMIClassLoader;

public class CallResponse extends DynamicValue implements InvocationResponse, Serializable, Cloneable {

  private static final boolean DEEP_COPY_THROWABLE_ON_CLONE = true;

  /**
   * Captured once at class load and compared against the Throwable's loader in getThrowable.
   */
  private static final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
  /**
   * Null means success; any non-null value makes errorOccurred return true.
   */
  private Throwable t;


  public boolean errorOccurred() {
    return t != null;
  }

  public void setThrowable(Throwable p_throwable) {
    t = p_throwable;
  }

  /**
   * Returns a deep-copy remarshalled instance of the stored Throwable object in
   * order to protect itself from incompatible ClassLoader issues on the client
   * side. If the context ClassLoader cannot load the class of the stored
   * Throwable, or remarshalling fails otherwise, the original object is returned.
   *
   */
  public Throwable getThrowable() {
    boolean logDebugEnabled = logger.isDebugEnabled();
    Object obj = t;

    if(obj == null) {
      return null;
    }

    ClassLoader ccl = Thread.currentThread().getContextClassLoader();
    ClassLoader objClassLoader = obj.getClass().getClassLoader();

    if(logDebugEnabled) {
      logger.debug(
          "getThrowable: contextClassLoader=" + ccl +
              ", objectClassLoader=" + objClassLoader +
              ", systemClassLoader=" + systemClassLoader +
              ", objClass=" + obj.getClass().getName()
      );
    }

    // Remarshals only when both loaders are known (a null loader is the bootstrap loader) and the
    // Throwable's loader is neither the system loader nor the context loader; otherwise the stored
    // instance is returned as is.
    if(ccl != null && objClassLoader != null && objClassLoader != systemClassLoader && objClassLoader != ccl) {

      // Only remarshal when the context ClassLoader knows the throwable's class;
      // otherwise the original object is returned unchanged.
      try {
        // Probe only: throws ClassNotFoundException, caught below, when the context loader cannot
        // see the class.
        ccl.loadClass(obj.getClass().getName());

        if(logDebugEnabled) {
          logger.debug("getThrowable: remarshalling object of type "+obj.getClass().getName()+", contextClassLoader="+ccl+", systemClassLoader="+systemClassLoader+", objectClassLoader="+objClassLoader, new Throwable("TRACING REMARSHALLING"));
        }

        // Serializes the Throwable and deserializes a fresh copy, resolving its classes anew.
        MarshalledObject<Object> mo = new MarshalledObject<Object>(obj);
        obj = mo.get();
        logger.debug("remarshall complete with objectClassLoader="+obj.getClass().getClassLoader().toString()+RMIClassLoader.getClassAnnotation(obj.getClass()));
      } catch(IOException ioe) {
        // Every failure returns the original object.
        if(logDebugEnabled) {
          logger.debug("Cannot deserialize throwable object "+obj+" - "+ioe);
        }
      } catch(ClassNotFoundException cnfe) {
        if(logDebugEnabled) {
          logger.debug("Cannot remarshall throwable object into current classloader "+obj+" - "+cnfe);
        }
      } catch(Throwable t) {
        if(logDebugEnabled) {
          logger.debug("Cannot remarshall throwable object into current ClassLoader "+obj+": "+t.getClass().getName()+": "+t.getMessage());
        }
      }
    }

    // Either the remarshalled copy or, when skipped or failing, the stored instance.
    return (Throwable)obj;
  }


  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }


  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }


  public Object clone() {
    CallResponse clone = (CallResponse)super.clone();

    if(t != null) {
      if(DEEP_COPY_THROWABLE_ON_CLONE) {

        try {
          // With the flag true the clone gets its own deserialized Throwable; any failure is
          // logged and rethrown as a RuntimeException, so clone never returns a partly copied
          // response.
          MarshalledObject<Throwable> mo = new MarshalledObject<Throwable>(t);

          clone.t = (Throwable)mo.get();
        } catch(Throwable error) {
          logger.error("cloning CallResponse throwable object", error);
          throw new RuntimeException("Error cloning throwable object: "+error);
        }
      } else {
        // just copy the reference
        clone.t = t;
      }
    }

    return clone;
  }


  public int hashCode() {
    return super.hashCode() + (t == null ? 0 : t.hashCode());
  }

  public boolean equals(Object obj) {
    if(obj instanceof CallResponse) {
      CallResponse other = (CallResponse)obj;
      // Throwables compare with equals, which Throwable inherits from Object as identity unless a
      // subclass overrides it, so a deep-copied clone holding a Throwable is not equal to its
      // source.
      return super.equals(obj) && (t == null ? other.t == null : t.equals(other.t));
    }

    return false;
  }

  public String toString() {
    return super.toString()+" throwable=["+t+"]";
  }
}
