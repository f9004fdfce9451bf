package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.utils.Assert;
import com.jalmedex.utils.IdentityKey;
import com.jalmedex.utils.TypeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Instantiates an enumeration value from the representation
 * which is expected to be a SimpleValue holding the enumeration
 * key.
 *
 */
public class EnumHelper implements CCValueHelper {


    //
    // Cache maps indexed by the ClassLoader keys and using Class name keys.
    //
    private static final Map cache = new HashMap ();

    static {
        // The cache is handed to CCValueFactory along with the other class-loader-keyed maps.
        CCValueFactory.registerClassLoaderMap (cache);
    }


    /**
     * Creates an instance from the {@link CCValue} using
     * the expected class type.
     */
    public Object toInstanceValue(Class enumClass,
                                  CCValue value) throws CCValueException {
        //
        // The class information in the representation is not checked
        // against the expected type.
        // 
        String enumKey;
        Object enumValue;
        EnumClassInfo enumInfo;

        // There is no way to find the enumeration from the key alone, so a target class is
        // required.
        if (enumClass == null)
            throw new CCValueException("cannot deserialize an enumeration without type information");
        // type index 0 denotes a simple value
        if (value.getTypeIndex() != 0)
            throw new CCValueException("expect string representation (SimpleValue) as enumeration key, but got " + value.getClass().getName());
		// A simple value is assumed to hold a String key. Any other representation type fails the
		// cast.
		enumKey = (String)value.getRepresentation();
        enumInfo = getEnumClassInfo (enumClass);
        // An unknown key yields null, which is returned without an exception.
        enumValue = enumInfo.getValueFromKey (enumKey);
        return (enumValue);
    }
				



    /**
     * Creates a {@link CCValue} representing the enumeration value.
     * The representation provided will be a SimpleValue of String
     * that represents the enumeration key for this value.
     */
    public CCValue toRepresentation (Object eval, CCValueProvider provider) throws CCValueException {
        String enumKey;
        EnumClassInfo enumInfo;
        CCValue retval;

        // The enumeration is looked up from the runtime class of the value itself.
        enumInfo = getEnumClassInfo (eval.getClass ());
        enumKey  = enumInfo.getKeyFromValue (eval);
        if (enumKey == null)
            throw new CCValueException ("failed to find enumeration key for value '"
                                      + eval
                                      + "' in class " + eval.getClass().getName ());
        retval = CCValueFactory.getSimpleValue (enumKey);
        // The java type is recorded on the simple value so the enumeration class travels with its
        // key.
        retval.setJavaType (eval.getClass ());
        return (retval);
    }


    // 
    // Private helper method for finding the cached enumeration
    // information that matches the {@link Class} being considered.
    // 
    // @param clazz the enumeration class.
    // @return the keys and values of the given class.
    // 
    private EnumClassInfo getEnumClassInfo (Class clazz) {
        // Lookups go by class loader, then class name, then class name again. Keying by loader
        // keeps same-named classes from different loaders apart.
        Map clsMap = null;
        String clsName = clazz.getName ();
        ClassLoader cl = clazz.getClassLoader ();
        
        synchronized (cache) {
            Map map = (Map)cache.get (cl);
            if (map == null) {
                map = new HashMap ();
                cache.put (cl, map);
            }
            else {
                clsMap = (Map)map.get (clsName);
            }
            if (clsMap == null) {
                clsMap = new HashMap ();
                map.put (clsName, clsMap);
            }
            EnumClassInfo clsInfo = (EnumClassInfo)clsMap.get (clsName);
            if (clsInfo == null) {
                // Names and values are built once per class and reused on every later lookup.
                clsInfo = new EnumClassInfo (clazz);
                clsMap.put (clsName, clsInfo);
            }
            return (clsInfo);
        }
    }


    /**
     * Helper class that stores enumeration keys and values.
     */
    public static final class EnumClassInfo {

        private Map keyMap = new HashMap ();
        private Map valueMap = new HashMap ();
        /**
         * A single probe key is reused for lookups so that no wrapper is allocated per call.
         */
        private IdentityKey tmpId = new IdentityKey (null);

        public EnumClassInfo (Class enumClass) {
            Assert.PreCondition(enumClass != null, "enumeration class cannot be null");
            String[] enumNames;
            enumNames = TypeUtils.getEnumerationNames(enumClass);
            for (int i = 0; i < enumNames.length; i++) {
                String enumName = enumNames[i];
                Object enumValue = TypeUtils.getEnumeratedValue(enumName, enumClass);
                // Values are stored under an IdentityKey wrapper, the same kind used by the probe
                // in getKeyFromValue.
                IdentityKey idValue = new IdentityKey (enumValue);

                // If two names yield the same key, the later one replaces the earlier in the map.
                keyMap.put (enumName, enumValue);
                valueMap.put (idValue, enumName);
			}
        }


        public Object getValueFromKey (String enumKey) {
            Object result;
            result = keyMap.get (enumKey);
            return (result);
        }


        public String getKeyFromValue (Object enumValue) {
            String result;
            // The probe key is shared and mutated, so setting it and using it for the lookup must
            // happen under one lock.
            synchronized (tmpId) {
                tmpId.setKey (enumValue);
                result = (String)valueMap.get (tmpId);
            }
            return (result);
        }
    }
}
