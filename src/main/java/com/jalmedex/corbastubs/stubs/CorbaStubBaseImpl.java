package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStubBase;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.MethodFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.omg.CORBA.TypeCode;

/**
 * An implementation of the interface for all CORBA stub types
 */
abstract class CorbaStubBaseImpl implements CorbaStubBase
{
  /* Logging Control */
  private static final String MODULE = "common.corbastubs.CorbaStubBaseImpl";
  private static final Logger logger = LogControl.getLogger(MODULE);

  private static final char PACKAGE_SEP = '.';
  private static final char CONFLICT_CHAR = '_';

  private Class javaClass = null;
  private Object javaObject = null;

  private MethodFinder methodFinder;

  /**
   * Leaves the class and method finder unset, so a subclass must call init before using them.
   */
  CorbaStubBaseImpl() {
    super();
  }

  CorbaStubBaseImpl(String name, ClassLoader loader) throws CorbaStubException {
    init(name, loader);
  }

  CorbaStubBaseImpl(Class stub) {
    init(stub);
  }

  protected void init(String name, ClassLoader loader) throws CorbaStubException {
      try {
        // The subclass maps the stub name first, for example by adding the Helper suffix. A
        // missing class becomes a CorbaStubException with the lookup failure as its cause.
        init(loader.loadClass(stubToClassName(name)));
      }
      catch (ClassNotFoundException cnfe) {
        throw new CorbaStubException(cnfe);
      }
  }
  
  protected void init(Class stub) {
    javaClass = stub;
    
    methodFinder = new MethodFinder(javaClass, null);
  }

  public Class getJavaType() throws CorbaStubException {
    return javaClass;
  }

  /** Build the java class name from the stub name */
  protected abstract String stubToClassName(String stubName);

  /** Get the lazily created instance of the java class */
  protected Object getJavaObject()
    throws CorbaStubException
  {
    // Created on first use and reused for every later call on this stub.
    if ( javaObject==null )
      javaObject = getJavaObject(getJavaType());

    return javaObject;
  }

  static Object getJavaObject(Class type)
    throws CorbaStubException
  {
    Object object = null;
    try {
      // Needs an accessible no-argument constructor on the stub class.
      object = type.newInstance();
    }
    catch (InstantiationException ie) {
      throw new CorbaStubException(ie);
    }
    catch (IllegalAccessException iae) {
      throw new CorbaStubException(iae);
    }

    return object;
  }

  /**
   * Check if the name of a class is an additional interface to some other name
   */
  static boolean isAdditionalName(String name, String suffix) {
    // A name ending in the suffix counts as additional unless its short name starts with the
    // conflict character. In that case the answer is that for the name with the underscore and
    // suffix removed. For example, "p.FooHelper" is true, "p._FooHelper" is false because "Foo" is
    // not additional, and "p._FooHelperHelper" is true because "FooHelper" is.
    boolean  isAdditional = false;

    // Do a check on the suffix before anything else
    if ( name.endsWith(suffix) ) {

      // Find the 'short' name
      int idx = name.lastIndexOf(PACKAGE_SEP);
      // Moves to the first character of the short name; a name with no package starts at 0.
      idx = ( idx==-1 ? 0 : idx+1 );

      // See if the short name is underscored ( to avoid conflict )
      int  conflictIdx = ( name.charAt(idx)==CONFLICT_CHAR ? idx : -1);

      // If there is no conflict, then is is an additional form
      if ( conflictIdx == -1 )
      {
        isAdditional = true;
      }

      // Otherwise check if the name without the conflict text is an
      // additional name. If so, say 'yes' as that name was underscored
      // for its own conflict; if not, this is an underscored original name
      else
      {
        isAdditional =
          isAdditionalName(
             name.substring(conflictIdx + 1,
                            name.length() - suffix.length()),
             suffix);
      }
    }

    return  isAdditional;
  }

  /** Invoke a method reflectively, wrapping any failure in a CorbaStubException */
  protected Object invokeMethod(Object object, Method method, Object[] args)
    throws CorbaStubException
  {
    Object returnObject = null;

    try {
      returnObject = method.invoke(object, args);
    } catch (IllegalAccessException iae) {
        throw new CorbaStubException(iae);
    } catch (IllegalArgumentException iarge) {
        throw new CorbaStubException(iarge);
    }   catch (InvocationTargetException ite) {
      // If debug output required, log the exception
      if (logger.isDebugEnabled()) {
        // Logged at error level, but only when debug output is enabled.
        logger.error("Error when calling method " + method.getName(), ite.getTargetException());
      }

      // Throw the original exception inside a wrapper
      throw new CorbaStubException(ite.getTargetException());
    }
    return returnObject;
  }

  /**
   * Get a method from the java class stub
   * @param methodName the name of the method
   * @param numParams the number of parameters
   * @return instance that represents the method
   * @as.exception If the method cannot be found
   */
  public Method getMethod(String methodName, int numParams)
    throws CorbaStubException
  {
    // A negative count is rejected with an unchecked exception before any lookup.
    if ( numParams < 0 ) {
      throw new IllegalArgumentException("Invalid numParams in getMethod call: "+numParams);
    }

    try {
      // The lookup matches on name and parameter count only. A miss becomes a CorbaStubException
      // that carries the message but no cause.
      MethodFinder.MethodCallInfo methodInfo = methodFinder.findMethod(methodName, numParams, 0);

      if (methodInfo != null) {
        return methodInfo.getMethod();
      } else {
        throw new NoSuchMethodException("Method not found on " + javaClass.getName() + " matching" +
                                        " methodName=" + methodName + " numArgs=" + numParams);
      }

    } catch (NoSuchMethodException nsme) {
        throw new CorbaStubException(nsme.getMessage());
    }
  }

  public abstract String id()
    throws CorbaStubException;

  public abstract TypeCode getCorbaType()
    throws CorbaStubException;
}     // End CorbaStubBaseImpl

// EOF CorbaStubBaseImpl.java
