package com.jalmedex.ccvalue;

/**
 * Builds and holds the system helper registry: the registry of the CCValue
 * package's own class loader, loaded from the configuration locations that
 * <code>CCValueHelperRegistry</code> lists.
 **/
final class SystemRegistry {

    private static CCValueHelperRegistry registry;

    private SystemRegistry () {
    }

    static synchronized CCValueHelperRegistry getRegistry () {
	if (registry == null) {
	    // set before loading, so that lookups made while loading see this registry.
	    registry = CCValueHelperRegistry.getInstance(CCValue.CCVALUE_CLASSLOADER);
	    registry.getConfigLoader().loadMappings(CCValueHelperRegistry.configLocations);
	}
	return registry;
    }
}
