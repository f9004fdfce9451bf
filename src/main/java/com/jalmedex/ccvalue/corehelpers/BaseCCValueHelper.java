package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for implementations of the {@link com.jalmedex.ccvalue.CCValueHelper}
 * interface, providing support for constructing instances by reflection.
 * <p>
 * Subclasses must implement the {@link com.jalmedex.ccvalue.CCValueHelper} interface.
 * </p>
 */
public abstract class BaseCCValueHelper implements CCValueHelper {


    /**
     * The class name serves as the logging module name for this helper and its subclasses.
     */
    public static final String MODULE = BaseCCValueHelper.class.getName();

    /**
     * Logger instance for logging messages on behalf of this class.
     * This instance is also available to subclasses via the "logger" protected data member.
     */
    protected static final Logger logger = LogControl.getLogger(MODULE);


    /**
     * Shared empty arrays for reflective calls that take no arguments or match no parameters.
     */
    public static final Object[] NO_ARGS   = new Object[0];
    public static final Class[]  NO_PARAMS = new Class[0];

    /**
     * Map used to get default values for primitive types used in constructor arguments.
     */
    private static final Map defaultValueMap = new HashMap();

    static {
        // Only primitive parameter types get an entry. Any other type is absent, so the lookup
        // yields null and that argument is passed as null.
        defaultValueMap.put(Boolean.TYPE, Boolean.FALSE);
        defaultValueMap.put(Byte.TYPE,    new Byte((byte)0));
        defaultValueMap.put(Character.TYPE, new Character((char)0));
        defaultValueMap.put(Short.TYPE,   new Short((short)0));
        defaultValueMap.put(Integer.TYPE, new Integer(0));
        defaultValueMap.put(Long.TYPE,   new Long(0L));
        defaultValueMap.put(Float.TYPE,  new Float(0.0f));
        defaultValueMap.put(Double.TYPE, new Double(0.0));
    }


    /**
     * Translates a {@link CCValue} into a Java object instance representing the value.
     * 
     * @param targetClass the Class of the instance value to be created.  May be null.
     * @param representation the value to be transformed.
     * @return the instance created from the representation.
     */
    public abstract Object toInstanceValue(Class targetClass, CCValue representation)
                                                             throws CCValueException;


    /**
     * Translates an object instance into a {@link CCValue} instance using the {@link
     * CCValueProvider} for value creation.
     * 
     * @param instance the Object to represent as a CCValue.
     * @param provider the provider for {@link CCValue} instances.
     * @throws CCValueException if an error occurs creating the value.
     * @return a representation of the specified value.
     */
    public abstract CCValue toRepresentation(Object instance, CCValueProvider provider)
                                                          throws CCValueException;


    /**
     * Template method used to construct an instance of the given class.
     * Subclasses can override to provide alternate constructor
     * invocation.  This implementation uses the default constructor
     * and if that is not found, tries the public constructors in turn
     * with default argument values until one succeeds.
     *
     * @param instanceClass the Class to construct an instance of.
     */
    protected Object constructInstance(Class instanceClass)
                                            throws CCValueException {
        // Construction order: the public no-argument constructor first, then every public
        // constructor in turn, filled with default arguments, until one succeeds.
        Constructor[] constructors;
        Constructor   constructor;
        Class[]       parameterTypes;
        Object        instance;
        Object[]      args;
        Exception     error;

        //
        // Try to get a default constructor first.  If a default constructor
        // is not found, then try each public constructor with default arguments.
        //

        error = null;
        instance = null;
        constructor = getDefaultConstructor(instanceClass);
        if (constructor != null) {
            try {
                // Any failure, including an exception thrown by the constructor itself, is kept
                // and reported below rather than retried with other constructors.
                instance = constructor.newInstance(NO_ARGS);
            }
            catch (Exception e) {
                error = e;
            }
        }
        else {
            // getConstructors returns only public constructors, so a class whose constructors are
            // all non-public is refused here.
            constructors = instanceClass.getConstructors();
            if (constructors == null || constructors.length == 0) {
                error = new IllegalArgumentException("no constructors found");
            }
            else {
                for (int c = 0; c < constructors.length; c++) {
                    constructor    = constructors[c];
                    parameterTypes = constructor.getParameterTypes();
                    // For example, a constructor (int, String, boolean) is called with (0, null,
                    // false).
                    args           = new Object[parameterTypes.length];

                    //
                    // Insert default values for primitive types; other
                    // parameters are passed as null.
                    //
                    for (int p = 0; p < args.length; p++) {
                        args[p] = defaultValueMap.get(parameterTypes[p]);
                    }

                    try {
                        instance = constructor.newInstance(args);
                        // Clear failures from earlier constructors so that one success is not
                        // reported as an error.
                        error = null;
                        break;
                    }
                    catch (Exception e) {
                        // Only the last failure is kept, so the exception reported comes from the
                        // last public constructor tried.
                        error = e;
                        continue;
                    }
                }
            }
        }
        if (error != null) {
            if (logger.isDebugEnabled()) {
                logger.debug ("failed to create class '" + instanceClass.getName() + "'" + error.getMessage());
            }
            // The cause is folded into the message as class name and text, not chained.
            throw new CCValueException ("failed to instantiate instance of class: "
                                       + instanceClass.getName()
                                       + ": " + error.getClass().getName ()
                                       + ": " + error.getMessage());
        }
        return (instance);
    }


    /**
     * Template method used to construct an instance of the given class and
     * record it as the represented value of the {@link CCValue}.
     *
     * @param targetClass the Class of the instance to be constructed.
     * @param value the {@link CCValue} whose represented value is set to
     *       the new instance.
     * @throws CCValueException if the instance could not be constructed.
     */
    protected Object constructInstance(Class targetClass, CCValue value)
                                    throws CCValueException {
        Object instance = constructInstance (targetClass);

        //
        // Set the instance as the represented value so that CCValues
        // can share when references are detected.
        //
        value.setRepresentedValue(instance);
        return (instance);
    }


    /**
     * Returns the default public constructor (no arguments) of the specified class
     * if such a constructor exists, otherwise this method returns null.
     */
    protected Constructor getDefaultConstructor (Class instanceClass) {
        // getConstructor throws when no public no-argument constructor exists. The exception is
        // swallowed, so null means "use the fallback constructors".
        Constructor result = null;

        try {
            result = instanceClass.getConstructor (NO_PARAMS);
        }
        catch (Exception e) {
            // default constructor not found
        }

        return (result);
    }
}
