package com.jalmedex.system.framework.resfactory;

import com.jalmedex.logger.Log;
import com.jalmedex.utils.ClassUtilities;

import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////
/**
 * Utility class used to manage a number of resource factories
 *
 */
public class ResourceFactoryManager
{
    /**
     * These are shared static registries. Hashtable rejects null keys and values, so a null type,
     * prefix or factory throws NullPointerException.
     */
    private static final Hashtable resourceFactories = new Hashtable ();
    private static final Hashtable resourcePrefixes = new Hashtable ();



    /**
     * Add a new resource factory
     *
     * @param type The type of resource factory
     * @param factoryClass The class implementing the factory
     */
    public static void addResourceFactory (
        String type,
        Class factoryClass )
    {
        Object resFactoryObj;
        try
        {
            resFactoryObj = ClassUtilities.createInstance (factoryClass);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new IllegalArgumentException
            ("Cannot create resource factory instance: " +
                factoryClass.getName() + " - " + cnfe.getMessage());
        }
        // Guards against createInstance returning null rather than throwing.
        if ( resFactoryObj == null )
        {
            // Could not create instance
            throw new IllegalArgumentException
            ("Cannot create resource factory instance: " +
                factoryClass.getName());
        }
        // Looks up ResourceFactory by name once and caches it in the static field. Because of this
        // check, the cast inside the branch cannot fail.
        if ( (resourceFactoryClass != null ? resourceFactoryClass
                        : (resourceFactoryClass = classForName (
						"com.jalmedex.system.framework.resfactory.ResourceFactory"
						) ))
                    .isAssignableFrom (resFactoryObj.getClass()) )
        {
            ResourceFactory resFactory = (ResourceFactory) resFactoryObj;
            setResourceFactory (type, resFactory);
        }
        else
        {
            // Class is not of correct type
            throw new IllegalArgumentException
            ("Class " + factoryClass.getName() + " is not a resource factory");
        }
    }



    /**
     * Add a new resource factory with an instantiated
     * resource factory object directly.
     *
     * @param type The type of resource factory
     * @param factory The instantiated factory
     */
    public static void setResourceFactory (
        String type,
        ResourceFactory factory )
    {
        // Register prefix with manager
        String prefix = factory.getResourceNamePrefix ();
        // A later registration with the same type or prefix replaces the earlier factory. The old
        // factory stays reachable under its other key. If the prefix is null, this type entry is
        // already stored when the next put throws.
        resourceFactories.put (type, factory);
        resourcePrefixes.put (prefix, factory);
        Log.verbose ("Added resource factory for type=" + type +
            " prefix=" + prefix + " class=" + factory.getClass().getName());
    }


    /**
     * Get resource factory for the given resource type
     *
     * @param type The type name
     * @return The resource factory for that resource type
     */
    public static ResourceFactory getResourceFactoryForType (
        String type )
    {
        // Null or blank input returns null. The lookup uses the untrimmed string, so " CORBA "
        // does not match "CORBA".
        if ( type == null || type.trim().length() <= 0 )
            return null;
        return (ResourceFactory) resourceFactories.get (type);
    }

    /**
     * Get resource factory for the given resource prefix
     *
     * @param prefix The type prefix
     * @return The resource factory for that resource prefix
     */
    public static ResourceFactory getResourceFactoryForPrefix (
        String prefix )
    {
        // The same rule applies to prefixes: the key must match exactly, including surrounding
        // spaces.
        if ( prefix == null || prefix.trim().length() <= 0 )
            return null;
        ResourceFactory factory = (ResourceFactory) resourcePrefixes.get ( prefix );
        return factory;
    }

	/**
	 * Used to support mapping Java 1.1 .class suffix to Class.forName()
	 *
	 */
	static Class classForName (String className) {
		// Turns the checked exception into an Error so this can be used inside an expression
		// without a try block.
		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	/** Cache classes to support mapping of Java 1.1 (Class) to Class.forName() */
	static Class resourceFactoryClass;
}


////////////////////////////////////////////////////////////////////////////////
