/*
 * Wraps a generated IDL Helper class, loaded by name, and calls its static insert, extract,
 * narrow, type and id methods by reflection. The constructor resolves the class through the base
 * class, which calls stubToClassName to append the Helper suffix when the given name is not
 * already a helper name. Each operation looks up its Method by name and parameter count on first
 * use, caches it in a field, then invokes it with no target instance, so any failure surfaces as a
 * CorbaStubException. The static isHelper overloads test a name against the suffix rules in
 * isAdditionalName.
 */
package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;

import java.lang.reflect.Method;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * An implementation of the interface to the CORBA Helper class that
 * wraps a specific Java stub
 */
class CorbaStubHelperImpl extends CorbaStubBaseImpl implements CorbaStubHelper {

  /* Access to stub methods */
  private static final String INSERT_METHOD = "insert";
  private static final String EXTRACT_METHOD = "extract";
  private static final String NARROW_METHOD = "narrow";
  private static final String TYPE_METHOD = "type";
  private static final String ID_METHOD = "id";

  private static final String HELPER_SUFFIX = CorbaStubFactory.HELPER_SUFFIX;

  /**
   * Each stays null until its operation first runs, then is reused for every later call.
   */
  private Method insertMethod;
  private Method extractMethod;
  private Method narrowMethod;
  private Method typeMethod;
  private Method idMethod;

  private static final Object[]  NO_ARGS = {};

  CorbaStubHelperImpl(String name, ClassLoader loader)
    throws CorbaStubException
  {
    super(name, loader);
  }

  public void insert(Any any, Object object)
    throws CorbaStubException
  {
    if ( insertMethod == null ) {
      // Two parameters match the static insert(Any, value) signature; if no such method exists,
      // getMethod throws CorbaStubException.
      insertMethod = getMethod(INSERT_METHOD, 2);
    }
    // IDL Helper classes are abstract with static methods only, so calls pass no instance.
    invokeMethod(
                  null,
                  insertMethod,
                  new Object[] { any, object });
  }

  public Object extract(Any any)
    throws CorbaStubException
  {
    if ( extractMethod == null ) {
      extractMethod = getMethod(EXTRACT_METHOD, 1);
    }
    return invokeMethod(
                          null,
                          extractMethod,
                          new Object[] { any });
  }

  public org.omg.CORBA.Object narrow(org.omg.CORBA.Object object)
    throws CorbaStubException
  {
    if ( narrowMethod == null ) {
      narrowMethod = getMethod(NARROW_METHOD, 1);
    }
    return (org.omg.CORBA.Object)
      invokeMethod(
                    null,
                    narrowMethod,
                    new Object[] { object });
  }

  public TypeCode getCorbaType() throws CorbaStubException {
    if ( typeMethod == null ) {
      typeMethod = getMethod(TYPE_METHOD, 0);
    }
    return (TypeCode)invokeMethod(null, typeMethod, NO_ARGS);
  }

  public String id() throws CorbaStubException {
    if ( idMethod == null ) {
      idMethod = getMethod(ID_METHOD, 0);
    }
    return (String)invokeMethod(null, idMethod, NO_ARGS);
  }

  /** Build the java class name from the stub name */
  protected String stubToClassName(String stubName) {
    // For example "p.Foo" becomes "p.FooHelper" and "p.FooHelper" is kept, while "p._FooHelper"
    // counts as an underscored "Foo" and becomes "p._FooHelperHelper".
    if ( !isHelper(stubName) ) {
      stubName += HELPER_SUFFIX;
    }
    return stubName;
  }

  /**
   * Tests the runtime class name of the argument; a value statically typed as String selects the
   * String overload instead.
   */
  public static boolean isHelper(Object helper) {
    return isHelper(helper.getClass().getName());
  }

  public static boolean isHelper(Class helper) {
    return isHelper(helper.getName());
  }

  public static boolean isHelper(String helper) {
    return isAdditionalName(helper, HELPER_SUFFIX);
  }

}     // End CorbaStubHelperImpl

// EOF CorbaStubHelperImpl.java
