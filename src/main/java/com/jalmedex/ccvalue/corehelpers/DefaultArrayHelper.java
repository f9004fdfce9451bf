package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Array;

/**
 * Helper that converts Java arrays to and from ArrayValue
 * representations.
 *
 * @see CCValue
 */
public class DefaultArrayHelper implements CCValueHelper {

   /**
    * Module name used for both the debug flag and the logger.
    */
   public static final String MODULE = "common.ccvalue.corehelpers.DefaultArrayHelper";
    
   /**
    * Debug flag for this module.
    */
   public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /**
     * Logger instance for logging messages on behalf of this class.
     * This instance is also available to subclasses via the "logger" protected data member.
     */
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Creates a new {@link DefaultArrayHelper}.
     */
    public DefaultArrayHelper() {
    }
    
    
    
    /**
     * Ask the helper to create a {@link com.jalmedex.ccvalue.CCValue} for the specified
     * object.
     *
     * @param instance an array to translate into CCValues.
     * @param provider a {@link CCValueProvider} instance for creating a CCValue.
     * @return a valid ArrayValue that holds a representation of the instance.
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
                                                throws CCValueException {
        CCValue result = null;
        if (instance != null) {
            // The array value is obtained before the class is checked, so a non-array input still
            // consumes one from the provider before the exception.
            result = provider.getArrayValue();
            Class  arrayClass = instance.getClass();
            if (!arrayClass.isArray()) {
                throw new CCValueException ("array helper called with non-array: " + arrayClass.getName());
            }
            else {
                int size     = Array.getLength (instance);
                ArrayValue arrayValue = (ArrayValue)result;

                //
                // Set the capacity of the array
                //
                arrayValue.setSize (size);

                //
                // Add the element values to the array.
                //
                for (int i = 0; i < size; ++i) {
                    // Elements are added as plain objects. Converting each one to a CCValue is
                    // left to the ArrayValue.
                    arrayValue.addValue (Array.get(instance, i));
                }
            }
        }
        else {
            // A null array maps to the null value, not an empty array.
            result = provider.getNullValue ();
        }
        return (result);
    }




    /**
     * Ask the helper to create an array of the specified type with values found
     * in the representation value.  A representation that is not an array is
     * treated as an array with a single element.
     *
     * @param helpedClass the array Class to be created.  If null, the javaType
     *        of the representation is used.
     * @param representation an {@link com.jalmedex.ccvalue.CCValue} that holds the
     *        data for the array.
     */
    public Object toInstanceValue(Class helpedClass, CCValue representation)
        throws CCValueException {
        ArrayValue value;
        Class      componentType;
        Object     instance;
        CCValue[]  representationValues;
        int        size;

        if (helpedClass == null) {
            helpedClass = representation.getJavaType();
        }
        if (helpedClass == null)
            throw new CCValueException("no type information available");
        if (!helpedClass.isArray())
            throw new CCValueException("array helper called for non-array class");
        // type index 2 denotes an array value
        if (representation.getTypeIndex() != 2) {
            // A lone value is wrapped as a one-element array, so a single element and a list both
            // deserialise into an array.
            value = CCValueFactory.getArrayValue();
            value.setSize(1);
            value.addRepresentationValue(representation);
        }
        else {
            value = (ArrayValue)representation;
        }
        // The element count comes from the ArrayValue's size, which bounds the reads from
        // representationValues below.
        size           = value.getSize ();
        componentType  = helpedClass.getComponentType ();
        if (DEBUG.isActive()) {
            logger.debug(
                "constructing array: size=" +
                size +
                ", componentType=" +
                componentType.getName());
        }
        instance       = Array.newInstance (componentType, size);
        representationValues   = (CCValue[])value.getRepresentation ();
        //
        // Collect values from the representations and fill-in the array
        //
        try {
            for (int i = 0; i < size; ++i) {
                CCValue   valRep = representationValues[i];
                // A missing element stays null. For a primitive component type, Array.set then
                // throws IllegalArgumentException, which is wrapped below.
                Object value1 = (valRep == null)
                              ? null : valRep.getValueAs (componentType);

                Array.set (instance, i, value1);
            }
        }
        catch (CCValueException e) {
            // A conversion failure is rethrown unchanged so its message is not wrapped twice.
            throw e;
        }
        catch (Throwable e) {
            // Any other failure, including a wrong element type rejected by Array.set, becomes a
            // CCValueException naming the component type.
            throw new CCValueException ("failed instantiating array "
                                      + "of type "
                                      + componentType.getName ()
                                      + ": "
                                      + e.getClass().getName()
                                      + ": "
                                      + e.getMessage ());
        }
        return (instance);
    }


}
