package com.jalmedex.ccvalue;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CCValueHelperRegistry {
    final static String MODULE = CCValueHelperRegistry.class.getName();
    final static Logger logger = LogControl.getLogger(MODULE);
    final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /**
     * Suffix appended to a class name to find its conventional helper class.
     **/
    public final static String HELPER_NAME_SUFFIX = "CCHelper";

    /**
     * List of class names that implement
     * <code>com.jalmedex.ccvalue.CCValueConfigLoader</code>
     * and know where to look for CCValueHelper configurations
     * and what libraries should be loaded.
     **/
    final static String[] loaderClassList = new String[] {
	"com.jalmedex.ccvalue.xml.parser.CCValueSAXConfigLoader",
	"com.jalmedex.ccvalue.impl.DOMConfigLoader"
    };

    //
    // Related to the startup functionality of this class
    //
    /**
     * The System property that will contain the location of the configuration.
     **/
    public final static String PROP_HELPER_CONFIG = "jalmedex.ccvalueconfig";

    /**
     * The array of Strings which represent locations
     * in the passed-in <code>ClassLoader</code> that contain
     * CCValue configuration files.
     **/
    final static String[] configLocations = new String[] {
	"com/jalmedex/ccvalue/corehelpers/ccvalueconfig.xml",
	"com/jalmedex/ccvalue/helpers/ccvalueconfig.xml",
	"com/jalmedex/capeconnect/ccvalue/helpers/ccvalueconfig.xml",
	"com/jalmedex/capeconnect/mime/helpers/ccvalueconfig.xml",
	"com/jalmedex/capeconnect/ccvalue/corba/helpers/ccvalueconfig.xml",
	"conf/ccvalueconfig.xml",
	"ccvalueconfig.xml",
	"../resources/ccvalueconfig.xml",
	"@" + PROP_HELPER_CONFIG // special conventional string which means:
	//   "get this file from the value of the system property".
    };

    /**
     * The <code>HashMap</code> that maps from
     * <code>ClassLoader</code> instances to the
     * per-runtime helper registry instances.
     **/
    private final static Map registryMap = new HashMap();

    static {
	CCValueFactory.registerClassLoaderMap(registryMap);
	try {
	    SystemRegistry.getRegistry(); // force init.
	} catch (Throwable e) {
	    throw new InternalError("failed to initialize CCValue package: "
		+ e.getClass().getName() + ": " + e.getMessage());
	}

    } // init static.

    /**
     * Map that stores the helper per concrete-class.
     **/
    private Map helperMap = new HashMap();

    /**
     * The <i>Classloader</i> for this helper registry.
     * <code>null</code> indicates the system registry.
     **/
    private final ClassLoader classLoader;

    // override the default helper...
    private Object defaultHelper;

    /**
     * List of keys which are predicated by system-provided
     * implied (implied-by-superclass or implied-by-interface)
     * helpers.
     **/
    private List impliedList = new LinkedList();

    /**
     * Names of classes for which a helper class lookup has already been attempted.
     **/
    private Set helpersTried = new HashSet();



    /**
     * Constructor: creates a registry for the given class loader.
     **/
    protected CCValueHelperRegistry (ClassLoader cl) {
	classLoader = cl;
    } // constructor



    /**
     * Getter for the <code>ClassLoader</code>.
     **/
    public ClassLoader getClassLoader () {
	return this.classLoader;
    } // mtd: getClassLoader()



    /**
     * Return the <code>CCValueHelperRegistry</code>
     * for the context classloader, or the system
     * registry if there is none.
     **/
    public static CCValueHelperRegistry getInstance () {
	return getInstance(null);
    } // getInstance()


    public static CCValueHelperRegistry removeInstance (ClassLoader aClassLoader) {
	if (aClassLoader == null) {
	    aClassLoader = Thread.currentThread().getContextClassLoader();
	}
	Object result;
	synchronized (registryMap) {
	    result = registryMap.remove( aClassLoader);
	} // sync: registryMap
	return (CCValueHelperRegistry ) result;
    }

    /**
     * Return the registry for the given classloader, creating it if needed.
     * A <code>null</code> classloader means the context classloader;
     * if that is also <code>null</code>, the system registry is returned.
     **/
    public static CCValueHelperRegistry getInstance (ClassLoader cl) {
	CCValueHelperRegistry result = null;
	if (logger.isDebugEnabled()) {
	    logger.debug ( "getInstance( " + cl + " ) - CCVALUE_CLASSLOADER is " + CCValue.CCVALUE_CLASSLOADER);
	}
	if (cl == null) {
	    cl = Thread.currentThread().getContextClassLoader();
	    if (logger.isDebugEnabled()) {
		logger.debug ("getInstance() using context=" + cl);
	    }
	}

	if (cl == null) {
	    result = getSystemInstance();
	    if (logger.isDebugEnabled()) {
		logger.debug ("getInstance() no classloader, returned system registry");
	    }

	} else {
	    synchronized (registryMap) {
		result = (CCValueHelperRegistry ) registryMap.get(cl);
		if ( result == null ) {
		    result = new CCValueHelperRegistry (cl);
		    registryMap.put(cl, result);
		}
	    } // sync: registryMap
	}
	return result;
    } // mtd: getInstance(ClassLoader)



    /**
     * Return the registry for
     * the system helpers.
     **/
    public static CCValueHelperRegistry getSystemInstance () {
	return SystemRegistry.getRegistry();
    } // mtd: getSystemInstance()



    public void registerHelper (String className, CCValueHelper helper) {
	// green light for the re-caching of any 'implied' mappings
	// such as those derived from a helper for a super-class or
	// implemented interface.
	registerHelper(className, helper, true);
    } // mtd: registerHelper (String, CCValueHelper )



    /**
     * Register a helper for the particular class.
     * use the <code>String</code> as the name for the class.
     * A <code>null</code> class name sets the default helper.
     **/
    public void registerHelper (
	String className,
	CCValueHelper helper,
	boolean refreshImpliedCache)
    {
	if (helper != null || className != null) {
	    if (refreshImpliedCache) {
		dropImpliedMappings();
	    } else {
		// remove the helper that was implied but that
		// is now explicit...
		synchronized (this.impliedList) {
		    impliedList.remove(className);
		} // sync: impliedList
	    }

	    if (className == null) {
		this.defaultHelper = helper;
	    }
	    // register the helper
	    synchronized (this.helperMap) {
		helperMap.put(className, helper);
	    } // sync: helperMap
	} // if: re(store)

	if (DEBUG.isActive()) {
	    logger.debug (
		"registered helper: classloader="
		+ (this == CCValueHelperRegistry.getSystemInstance() ? "SYSTEM" : String.valueOf( classLoader ))
		+ ", class=" + className
		+ ", helper=" + (helper == null ? "DEFAULT" : helper.getClass().getName() )
		);
	}
    } // mtd: registerHelper (String, CCValueHelper,boolean)



    /**
     * Remove a helper from the map.  All elements who use it
     * should fall back on the DEFAULT helper.
     **/
    public CCValueHelper unregisterHelper (String className) {
	CCValueHelper result = null;
	synchronized (this.helperMap) {
	    result = className == null ? null : (CCValueHelper) helperMap.remove(className);
	} // sync: helperMap
	if (result != null) {
	    // classes which used the removed helper are resolved again.
	    dropImpliedMappings();
	}
	return result;
    } // mtd:unregisterHelper(String)



    /**
     * Delete all implied mappings: starting them from scratch is the
     * cleanest, most fool-proof way of doing things.
     **/
    private void dropImpliedMappings () {
	synchronized (this.impliedList) {
	    Iterator iter = this.impliedList.iterator();
	    while (iter.hasNext()) {
		String cls = (String) iter.next();
		synchronized (this.helperMap) {
		    helperMap.remove(cls);
		} // sync: helperMap
	    } // loop: all known implied mappings.
	    impliedList.clear();
	} // sync: impliedList
    } // mtd: dropImpliedMappings()



    /**
     * Given a (<code>java.lang.Class</code>) instance
     * representing a class, get the corresponding
     * <code>CCValueHelper</code> for it.
     *
     * <font color=red size=20>WARNING!</font>
     * <br><font color=blue size=5><b>DO NOT</b></font>
     * let this method ever return <code>null</code>.
     *
     **/
    public CCValueHelper getHelper (Class cls, boolean checkIntf) {
	Object result;
	if (cls == null) {
	    result = this.getDefaultHelper();
	} else {
	    result = resolveHelper (cls, checkIntf);
	    if (result == null) {
		result = this.getDefaultHelper();
		// if no result was found then cache that
		// for 'faster' helper location
		// in case of multiple iterations.
		synchronized (impliedList) {
		    synchronized (helperMap) {
			helperMap.put (cls.getName(), result);
		    } // sync: helperMap
		    impliedList.add(cls.getName());
		} // sync: impliedList
	    } // if: check default.
	} // if: real test...

	if (logger.isDebugEnabled()) {
	    logger.debug ("cls=" + (cls == null ? "(null)" : cls.getName()) + ", helper=" + result.getClass().getName());
	} // if: debug...
	return (CCValueHelper) result;
    } // mtd: getHelper (Class, boolean)



    /**
     * Get the default helper.  This will always return a helper
     * even if only the system's default helper.
     **/
    public CCValueHelper getDefaultHelper () {
	// delegate to system's default helper unless we have overriden the
	// default helper.
	return defaultHelper == null ? (CCValueHelper) getSystemInstance().getDefaultHelper() : (CCValueHelper) defaultHelper;
    } // mtd: getDefaultHelper()



    /**
     * Attempt to locate the helper
     * (or <code>null</code> if none is found.)
     **/
    private Object resolveHelper (Class cls, boolean checkIntf)
    {
	String name = cls.getName();
	Object result = helperMap.get(name);

	// don't look for helper if we already have it
	// or if we have looked for it before.
	if ( result == null
	 && ! helperMap.containsKey(name)
	) {

	    // generate the accessory helper class name from the whatever
	    // class this object is itself an instance of.

	    ClassLoader clsCL = classLoader;
	    boolean conventional = false;

	    // only try loading a conventional helper class once per class name.
	    if (clsCL != null && !helpersTried.contains(name)) {
		helpersTried.add(name);

		// between the try and the catch we basically
		// want to catch any exception that might indicate
		// that the helper didn't exist.
		// e.g. classLoadFailExc, instantiateExc, castExc, etc. etc.

		String helperClassName = name + CCValueHelperRegistry.HELPER_NAME_SUFFIX;
		try {
		    Class loadedCls = clsCL.loadClass(helperClassName);
		    if (CCValueHelper.class.isAssignableFrom(loadedCls)) {
			result = loadedCls.newInstance();
			conventional = true;
		    }
		} catch (Throwable e) {
		    // presume helper not found
		}
	    }
	    if ( result == null ) {
		// then try to get it from the system's registry
		// if it looks like it isn't its own system instance.
		CCValueHelperRegistry system = CCValueHelperRegistry.getSystemInstance();
		if (this != system) {
		    result = system.resolveHelper(cls, false);
		}
		if ( checkIntf && result == null) {
		    result = getHelperForSuper(cls);
		}
	    } // after common user context check.
	    if ( result != null ) {
		synchronized (helperMap) {
		    helperMap.put(name, result);
		} // sync: helperMap
		// if this wasn't explicitly given,
		// then remember that we have "masked" this concrete class...
		if (!conventional) {
		    synchronized (impliedList) {
			impliedList.add(name);
		    } // sync: impliedList
		}
	    } // if: helper found.
	} // if: lookup helper.

	return result;
    } // mtd: resolveHelper (Class, boolean)




    /**
     * Cross reference helper of super-class if
     * no helper found for this particular class.
     **/
    protected Object getHelperForSuper (Class cls) {
	boolean doDebug = DEBUG.getDebugLevel() > 6;
	Object result = null;
	// check the interfaces first: the first interface to have a helper
	// wins, and interfaces are tried before the super-class.
	Class[] intfs = cls.getInterfaces();
	if (intfs != null) {
	    for (int i = 0; i < intfs.length; i++ ) {
		result = resolveHelper(intfs[i], true);
		if ( doDebug) {
		    logger.debug (
			"looking up interface "
			+ intfs[i].getName()
			+ " gave result = "
			+ result
			);
		}
		if (result != null) {
		    break;
		}
	    }
	} // if: check interface helper

	// if still not found, we will work up the super-classes.
	if (result == null) {
	    Class parent = cls.getSuperclass();
	    if (parent != null && parent != Object.class ) {
		if (doDebug) {
		    logger.debug (
			"trying to find helper for parent class: "
			+ parent.getName()
			);
		} // if: debug on...
		result = resolveHelper(parent, true);
	    }
	} // if: try super class
	return result;
    } // mtd: getHelperForSuper (Class)



    /**
     * Get an instance of a <code>CCValueConfigLoader</code>
     * to use to load the XML configuration files.
     * The first loader class in the list that can be
     * instantiated is used.
     **/
    public CCValueConfigLoader getConfigLoader () {
	CCValueConfigLoader result = null;
	for (int i = 0; i < CCValueHelperRegistry.loaderClassList.length; i++ ) {
	    try {
		// get instances of the desired PARSER (and REGISTRY) library.
		result =
		    (CCValueConfigLoader ) Class.forName(CCValueHelperRegistry.loaderClassList[i]).newInstance();
		result.setRegistry(this);

	    } catch (Exception e) {
		continue;
	    }
	    break;
	}
	if (result == null) {
	    // Major ERROR!
	    throw new InternalError("failed to instantiate CCValueConfigLoader");
	} // end if: config loader not created.
	return result;

    } // mtd: getConfigLoader()



    /**
     * Dump all registries to the log.
     **/
    public static void dumpAllRegistries () {
	CCValueHelperRegistry.logger.info ("CCValueHelperRegistry DUMP by ClassLoader");
	ClassLoader systemCL = CCValue.CCVALUE_CLASSLOADER;
	for (Iterator iter = registryMap.keySet().iterator(); iter.hasNext(); ) {
	    ClassLoader key = (ClassLoader) iter.next();
	    boolean isSystem = key == systemCL;
	    CCValueHelperRegistry.logger.info (
		"REGISTRY: " + key + (isSystem ? " (SYSTEM)" : "")
		);
	    CCValueHelperRegistry registry = (CCValueHelperRegistry) registryMap.get(key);
	    for (Iterator regIter = registry.helperMap.keySet().iterator(); regIter.hasNext(); ) {
		String name = (String) regIter.next();
		Object helper = registry.helperMap.get(name);
		String helperName = helper == null ? "(not helped)" : helper.getClass().getName();
		CCValueHelperRegistry.logger.info (
		    "\t" + (name == null ? "DEFAULT" : name) + " = " + helperName
		    );
	    }
	} // loop: all registries.
    } // mtd: dumpAllRegistries()

}
