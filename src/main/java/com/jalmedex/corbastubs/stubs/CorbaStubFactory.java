package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory for CORBA stub types loaded through a class loader
 */
public class CorbaStubFactory {

  /** The suffix to an IDL Helper stub */
  public static final String HELPER_SUFFIX = "Helper";

  /** The suffix to an IDL Holder stub */
  public static final String HOLDER_SUFFIX = "Holder";

  /** The singleton instance of the factory */
  private static CorbaStubFactory _instance = null;

  /** The classloader to use */
  protected ClassLoader loader = null;

  /** A map of Java CORBA stubs */
  private Map stubs = new HashMap();

  /** A map of Java CORBA helpers */
  private Map helpers = new HashMap();

  /**
   * Hidden constructor
   * @param loader a classloader to load all stubs with
   */
  protected CorbaStubFactory(ClassLoader loader) {
    this.loader = loader;
  }

  /**
   * Check if there is a loaded instance of the factory
   * @return <code>true</code> if there is a loaded instance,
   * <code>false</code> if not
   */
  static public boolean hasInstance() {
    return _instance != null;
  }

  /**
   * Get the instance of the singleton factory.
   * If there isn't one already created, create it
   * @return the class instance
   */
  static public CorbaStubFactory getInstance() {
    if ( _instance == null ) {
      // The no-argument form caches one factory built on this class's own loader and returns it
      // from then on.
      _instance =
        getInstance(
          (corbaStubFactoryClass == null ?
             (corbaStubFactoryClass = classForName("com.jalmedex.corbastubs.stubs.CorbaStubFactory")) :
             corbaStubFactoryClass).getClassLoader());
    }
    return _instance;
  }

  /**
   * Get the instance of the factory and pass a classloader
   * @param loader the classloader to use to create any additional stubs
   * @return the class instance
   */
  static public CorbaStubFactory getInstance(ClassLoader loader) {
    // A null loader is refused; getClassLoader returns null for classes loaded by the bootstrap
    // loader.
    if ( loader == null ) {
      throw new RuntimeException("no class loader supplied");
    }
    // Each call builds a new factory with empty caches and leaves the shared instance unchanged.
    return new CorbaStubFactory(loader);
  }

  /**
   * Get the current classLoader of the factory
   * @return the classloader
   */
  public ClassLoader getLoader() {
    return loader;
  }

  /**
   * Get a CorbaStub for the Java type
   * @param type of a Java Class
   * @return a CorbaStub for the Class
   * @as.exception when the factory cannot create a CorbaStub from the java Class
   */
  public CorbaStub getStub(Class type) throws CorbaStubException {
    return getStub(type.getName());
  }

  /**
   * Get a CorbaStub for the class name
   * @param name the name of Java Class
   * @return a CorbaStub for the Class
   * @as.exception when the factory cannot create a CorbaStub from the java Class
   */
  public CorbaStub getStub(String name) throws CorbaStubException {
    // Stubs are cached by class name for the factory's lifetime. The Class overload shares this
    // cache because it looks up by getName.
    CorbaStub stub = (CorbaStub)stubs.get(name);
    if ( stub == null ) {
      stub = createStub(name);
      stubs.put(name, stub);
    }
    return stub;
  }

  protected CorbaStub createStub(String name) throws CorbaStubException {
    // The stub receives the cached helper for the same name, so both share one helper instance.
    return new CorbaStubImpl(name, loader, getHelper(name));
  }

  /**
   * Get a CorbaStubHelper for Java Class type
   * @param type the Java Class of the stub helper
   * @return a CorbaStubHelper for the Class
   * @as.exception when the factory cannot create a CorbaStubHelper from the java Class
   */
  public CorbaStubHelper getHelper(Class type) throws CorbaStubException {
    return getHelper(type.getName());
  }

  /**
   * Get a CorbaStubHelper for the name of a Java Class
   * @param name of the IDL helper
   * @return a CorbaStubHelper for the Class
   * @as.exception when the factory cannot create a CorbaStubHelper from the java Class
   */
  public CorbaStubHelper getHelper(String name) throws CorbaStubException {
    CorbaStubHelper helper = (CorbaStubHelper)helpers.get(name);
    if ( helper == null ) {
      // If creation throws, nothing is stored, so a later call tries again.
      helper = createHelper(name);
      helpers.put(name, helper);
    }
    return helper;
  }

  /**
   * Create a CorbaStubHelper from name of the helper
   * @param name
   * @as.exception when the factory cannot create a CorbaStubHelper from the java Class
   */
  public CorbaStubHelper createHelper(String name) throws CorbaStubException {
    // Not cached: every call builds a new helper. Use getHelper to reuse one.
    return new CorbaStubHelperImpl(name, loader);
  }

  /**
   * Create a Holder class for the specified Java Stub
   * @param type a Java Stub class
   * @return a new holder instance, or null if the factory can't create one for the type
   * @as.exception when the Holder cannot be constructed
   */
  public Object createHolder(Class type) throws CorbaStubException {
    return createHolder(type.getName());
  }

  /**
   * Create a Holder class for the specified Java Stub
   * @param name of the Java Stub class
   * @return a new holder instance, or null if the factory can't create one for the name given
   * @as.exception when the Holder cannot be constructed
   */
  public Object createHolder(String name) throws CorbaStubException {
    // Same as passing a null value.
    return createHolder(name, null);
  }

  /**
   * Create a Holder class for the specified Java Stub and value argument
   * @param type a Java Stub class
   * @param value the value of the instantiated Holder
   * @return a new holder instance, or null if the factory can't create one for the type
   * @as.exception when the Holder cannot be constructed
   */
  public Object createHolder(Class type, Object value) throws CorbaStubException {
    return createHolder(type.getName(), value);
  }

  /**
   * Create a Holder class for the specified Java Stub and value argument
   * @param name of the java Stub.
   * @param value the value of the instantiated Holder
   * @return a new holder instance, or null if the factory can't create one for the type
   * @as.exception when the Holder cannot be constructed
   */
  public Object createHolder(String name, Object value) throws CorbaStubException {
    return
      CorbaStubHolder.createHolder(name, loader, value);
  }

// static methods

  /** Check if a Java class is a Holder */
  public static boolean isHolder(Class holder) {
    return CorbaStubHolder.isHolder(holder);
  }

  /** Check if a Java class is a Holder */
  public static boolean isHolder(String holder) {
    return CorbaStubHolder.isHolder(holder);
  }

  /** Check if a Java class is a Helper */
  public static boolean isHelper(Class helper) {
    return CorbaStubHelperImpl.isHelper(helper);
  }

  /** Check if a Java class is a Helper */
  public static boolean isHelper(String helper) {
    return CorbaStubHelperImpl.isHelper(helper);
  }

  public static void main( String[] args )
  {
    String helper = "com.jalmedex.corba_testsuite.operations.TestArrayHelper";
    System.out.println( isHelper(helper));
  }

  /**
   * Loads a class by name - where no class def exists, a NoClassDefFoundError
   * is thrown instead of a ClassNotFoundException
   * @param className String name of the class to use
   * @return Class the desired class, if no exception thrown - otherwise NoClassDefFoundError
   */
  private static Class classForName(String className) {
    try {
      // Turns the checked exception into an error so the lookup can sit inside an expression.
      return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
  }

  /** type for Static calls */
  private static Class corbaStubFactoryClass;

}    // End CorbaStubFactory

// EOF CorbaStubFactory.java
