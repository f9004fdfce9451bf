package com.jalmedex.system.framework.plugin;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;

////////////////////////////////////////////////////////////////////////////////
/**
 *  Class used to load "plugin" objects of a given type by class name
 */
public class PluginLoader
{

    /** Log object for this class */
	private static final Logger logger =
			LogControl.getLogger(
	                (PluginLoader.pluginLoaderClass != null ? PluginLoader.pluginLoaderClass
	                		: (PluginLoader.pluginLoaderClass = classForName(
						"com.jalmedex.system.framework.plugin.PluginLoader")))
			);

    /** Plugin type description to be substituted into log messages - e.g. "System Entry" */
    private String pluginTypeDesc;

    /** Plugin parent class used to check plugin class types */
    private Class pluginInterfaceClass;


    /**
     * Instantiate a new PluginLoader for the given plugin interface type,
     * with the given description.
     *
     * @param pluginInterfaceClass The class or interface that the plugin classes
     * are required to implement.
     * @param pluginTypeDesc The description of the type of plugin
     * e.g. "System Entry".
     */
    public PluginLoader (
        Class pluginInterfaceClass,
        String pluginTypeDesc
        )
    {
        // The field is set before the null check, but the throw means no loader with a null type
        // ever reaches a caller. A null description is allowed and shows up as "null" in log
        // messages.
        this.pluginInterfaceClass = pluginInterfaceClass;
        if (pluginInterfaceClass == null)
        {
            throw new IllegalArgumentException
            ("Cannot provide a null type class to PluginLoader");
        }
        this.pluginTypeDesc = pluginTypeDesc;
    }

    /**
     * Dynamically load an object instance using the provided class name.
     * The loaded object must be of the plugin interface type, otherwise
     * an error is logged and <code>null</code> is returned.
     *
     * @param className Name of the plugin class to load
     * @return The object instance loaded, or <code>null</code> on failure
     */
    public Object loadPlugin (
        String className )
    {
        Object plugin;
        Class pluginClass;
        logger.info ("Loading " + pluginTypeDesc + " class " + className);
        try
        {
            // The class needs an accessible no-argument constructor. An exception thrown by the
            // plugin's own constructor is not one of the three caught below, so it reaches the
            // caller.
            pluginClass = ClassUtilities.loadClass (className);
            Object loadedPluginObj = pluginClass.newInstance ();
            Class loadedPluginObjClass = loadedPluginObj.getClass();
            // The type is checked only after construction, so a rejected class's constructor has
            // already run.
            if ( pluginInterfaceClass.isAssignableFrom ( loadedPluginObjClass ) )
            {
                plugin = loadedPluginObj;
            }
            else
            {
                // Not of the correct type
                logger.error (pluginTypeDesc + " class " + className +
                                " must be of type " + pluginInterfaceClass.getName() );
                plugin = null;
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            // Class Not found
            logger.error (pluginTypeDesc + " class " + className + " not found");
            plugin = null;
        }
        catch (InstantiationException ie)
        {
            // Class could not be instantiated
            logger.error (pluginTypeDesc + " class " + className +
                            " could not be instantiated: " + ie);
            plugin = null;
        }
        catch (IllegalAccessException iae)
        {
            // Class or its constructor is not accessible
            logger.error (pluginTypeDesc + " class " + className +
                            " could not be instantiated: " + iae);
            plugin = null;
        }
        // The guard avoids building the message when debug logging is off. plugin may be null here
        // after any of the failure paths.
        if ( logger.isDebugEnabled() )
            logger.debug ("Loaded plugin object " + plugin + " type=" +
                (plugin == null ? "null" : plugin.getClass().getName()));
        return plugin;
    }


	/**
	 * Used to support mapping Java 1.1 .class suffix to Class.forName()
	 *
	 */
	static Class classForName (String className) {
		// Turns the checked ClassNotFoundException into an unchecked Error so this can be called
		// from a static field initializer. The result is cached in the static Class field below.
		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	/** Cache classes to support mapping of Java 1.1 (Class) to Class.forName() */
	static Class pluginLoaderClass;
}


////////////////////////////////////////////////////////////////////////////////
