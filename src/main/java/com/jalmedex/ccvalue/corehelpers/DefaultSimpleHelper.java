package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;

/**
 * Helper that converts simple Java values to and from SimpleValue
 * representations.  Infinite and NaN floating point values are
 * represented as "INF", "-INF" and "NaN".
 *
 * @see CCValue
 */

public class DefaultSimpleHelper implements CCValueHelper {

    public static final String MODULE =
        "common.ccvalue.corehelpers.DefaultSimpleHelper";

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
     * Creates a new {@link DefaultSimpleHelper}.
     */
    public DefaultSimpleHelper() {
    }
    
    
    
    /**
     * Ask the helper to create a {@link com.jalmedex.ccvalue.CCValue} for the specified
     * object.
     *
     * @param instance a Simple Java type to create a SimpleValue of.
     * @param provider a {@link CCValueProvider} instance for creating a CCValue.
     * @return a SimpleValue that holds a representation of the instance.
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
                                                throws CCValueException {
        CCValue result = null;
        if (instance == null) {
            result = provider.getNullValue();
        }
        else {
            SimpleValue simpleValue = provider.getSimpleValue();
            Object value = instance;
            Class  instanceClass = instance.getClass();
        	
            // Exact class comparison is used. Only Double and Float need special textual forms,
            // and all other values are stored as-is.
            if (instanceClass == Double.class) {
                double doublevalue = ((Double) instance).doubleValue();
                // Infinities are matched by equality. NaN needs isNaN because NaN never equals
                // itself.
                if (doublevalue == Double.POSITIVE_INFINITY) {
                    value = "INF";
                }
                else if (doublevalue == Double.NEGATIVE_INFINITY) {
                    value = "-INF";
                }
                else if (Double.isNaN(doublevalue)) {
                    value = "NaN";
                }
            }
            else if (instanceClass == Float.class) {
                float floatvalue = ((Float) instance).floatValue();
                if (floatvalue == Float.POSITIVE_INFINITY) {
                    value = "INF";
                }
                else if (floatvalue == Float.NEGATIVE_INFINITY) {
                    value = "-INF";
                }
                else if (Float.isNaN(floatvalue)) {
                    value = "NaN";
                }
            }
            // Either the original object or, for special floating point values, its text form
            // becomes the representation.
            simpleValue.setRepresentation(value);
            result = simpleValue;
        }
        return (result);
    }

    /**
     * Ask the helper to create an object of the specified type from the
     * representation value, converting it when it is not already assignable
     * to the target class.
     *
     * @param targetClass the Class of object to be created.  If null, the
     *       representation value is returned unconverted.
     * @param representation an {@link com.jalmedex.ccvalue.CCValue} that holds the
     *        data for the object.
     */
    public Object toInstanceValue(Class targetClass,
                                  CCValue representation)
                                  throws CCValueException {
        // The conversion is skipped when the stored object already fits the target. A null target
        // class or null representation is returned unchanged.
        Object obj = representation.getRepresentation();
        if (obj != null && targetClass != null &&
            !targetClass.isAssignableFrom(obj.getClass())) {
            obj = convertValue(targetClass, obj);
        }
        return (obj);
    }


    /**
     * Convert the provided value into the expected class type.
     * An empty string converts to null unless the target is String.
     */
    protected Object convertValue(Class toClass, Object fromValue) throws CCValueException {
        Object value = null;
        // An empty string means "no value" for every target except String. For example, "" to
        // Integer gives null, while "" to String stays "".
        if ("".equals(fromValue) && toClass != String.class) {
                value = null;
        }
        else if (toClass == null) {
            value = fromValue;
        }
        else {
            try {
                // A failed conversion is reported by TypeUtils as IllegalArgumentException and
                // mapped to CCValueException. The original message is not kept.
                value = TypeUtils.convertValue(fromValue, toClass);
            }
            catch (IllegalArgumentException e) {
                throw new CCValueException ("failed to convert value to type: "
                                           + toClass.getName());
            }
        }
        // Traced only at debug level 10 and above, because this runs for every simple conversion.
        if (DEBUG.getDebugLevel() > 9)
            logger.debug (
                          "convertValue: toClass="
                        + toClass
                        + " fromValue="
                        + fromValue
                        + " class="
                        + (fromValue == null ? "null" : fromValue.getClass().getName())
                        + " : result"
                        + " value=[" + value + "] class="
                        + (value == null ? "null" : value.getClass().getName()));
        return (value);
    }
}
