package com.jalmedex.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Loading classes by name and making instances of them.
 */
public final class ClassUtilities {

    private static final Logger logger = LogControl.getLogger(ClassUtilities.class);

    private ClassUtilities() {
    }

    /**
     * Loads a class through the thread's context class loader, falling back to this class's loader.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        return loadClass(null, className);
    }

    /**
     * Loads a class through the given class loader; with null, as {@link #loadClass(String)}.
     */
    public static Class loadClass(ClassLoader cl, String className) throws ClassNotFoundException {
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        if (cl != null) {
            try {
                return Class.forName(className, true, cl);
            } catch (ClassNotFoundException e) {
                // try this class's own loader below
            }
        }
        return Class.forName(className);
    }

    /**
     * Makes an instance through the public no-argument constructor.
     * @return the instance, or null if the class cannot be instantiated
     * @throws ClassNotFoundException if the class is null
     */
    public static Object createInstance(Class clazz) throws ClassNotFoundException {
        if (clazz == null) {
            throw new ClassNotFoundException("no class given");
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            logger.error("Cannot create instance of " + clazz.getName(), e);
            return null;
        }
    }

    /**
     * The name of a field without the leading underscores that mark member fields,
     * e.g. "_name" gives "name".
     */
    public static String cleanFieldName(String fieldName) {
        int i = 0;
        while (i < fieldName.length() - 1 && fieldName.charAt(i) == '_') {
            i++;
        }
        return fieldName.substring(i);
    }
}
