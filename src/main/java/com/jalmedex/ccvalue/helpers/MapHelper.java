package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * MapHelper is used to serialize and deserialize java.util.Map types. On deserialization the requested class is
 * instantiated using its default constructor, or java.util.HashMap when the requested class is the Map interface.
 * 
 * This helper can support other interfaces with a put(Object,Object), get(Object), size() and keySet() method, and
 * another default Map implementation, specified on construction.
 * 
 * The serialization functionality of this helper uses the methods of the interface to acquire the objects within the
 * supplied Map implementation. Then, these objects are placed inside a CCValue struct for each key/value mapping. These
 * structs are placed within an Array.
 * 
 * The type of each struct is set to have the following javaTypeName:
 * 
 * [interface-name]$Entry
 * 
 * so for java.util.Map the javaTypeName is 'java.util.Map$Entry'.
 * 
 */
public class MapHelper implements CCValueHelper {

    private static final String MODULE = "common.ccvalue.helpers.MapHelper";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final Object[] NO_ARGS = new Object[0];

    private static final Class DEFAULT_IMPLEMENTATION = HashMap.class;

    private static final Class DEFAULT_INTERFACE = Map.class;

    /**
     * The java interface (normally a java.util.Map subclass) that is implemented by the object that this CCValueHelper
     * may be serializing or deserializing
     */
    private final Class implementedInterface;

    /**
     * The java class that should be instantiated for any given interface type; normally this is java.util.HashMap.
     */
    private final Class defaultImplementation;

    private static final String TAG_KEY = "key";

    private static final String TAG_VALUE = "value";

    private final Method mapPutMethod;

    private final Method mapGetMethod;

    private final Method mapSizeMethod;

    private final Method mapKeySetMethod;

    private final Method setIterMethod;

    private final Method iterNextMethod;

    private final Method iterHasNextMethod;

    private final String mapEntryClassName;

    /**
     * Create a default MapHelper for the java.util.Map interface that creates java.util.HashMap instances on
     * deserialization.
     */
    public MapHelper() {
        this(DEFAULT_INTERFACE, DEFAULT_IMPLEMENTATION);
    }

    /**
     * <p>
     * Create a MapHelper that will support serializing and deserializing no more than the interface provided.
     * </p>
     * 
     * @param supportedMapInterface -
     *            The java interface (normally a java.util.Map subclass) that is implemented by the object that this CCValueHelp
     *            can be expected to properly serialize and deserialize.
     * @param defaultInitMapImpl -
     *            the Map implementor used to initialise the Map for deserialization.
     */
    public MapHelper(Class supportedMapInterface, Class defaultInitMapImpl) {
        this.implementedInterface = supportedMapInterface;
        this.defaultImplementation = defaultInitMapImpl;
        try {
            mapPutMethod = supportedMapInterface.getMethod("put", Object.class, Object.class);
            mapGetMethod = supportedMapInterface.getMethod("get", Object.class);
            mapSizeMethod = supportedMapInterface.getMethod("size");
            mapKeySetMethod = supportedMapInterface.getMethod("keySet");
            mapEntryClassName = supportedMapInterface.getName() + "$Entry";
            setIterMethod = mapKeySetMethod.getReturnType().getMethod("iterator");
            Class iterClass = setIterMethod.getReturnType();
            iterNextMethod = iterClass.getMethod("next");
            iterHasNextMethod = iterClass.getMethod("hasNext");
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to prepare Map type " + supportedMapInterface.getName() + ": "
                    + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * <p>
     * Creates an instance of the java type from the CCValue by calling put() on a new Map implementation for each
     * struct entry obtained from the ArrayValue in ccValue. Each place in the ArrayValue should contain a struct storing
     * two fields named 'key' and 'value'; the value of the 'key' field will be stored in the Map as the key to the
     * 'value' field.
     * </p>
     * 
     * @param defaultImplClass
     *            the Class to instantiate, or the implemented interface (or null) to use the default implementation.
     * @return the java.util.Map implementation instance created from the schema value struct entries provided in
     *         'ccValue's ArrayValue.
     */
    public Object toInstanceValue(Class defaultImplClass, CCValue ccValue) throws CCValueException {

        Object instance = null;

        // an array value has type index 2
        if (ccValue != null && ccValue.getTypeIndex() != 2) {
            throw new CCValueException("expected ArrayValue representation for Map but got " + ccValue.getClass().getName());
        }

        // get the array of 'key','value' struct pairs that make up the entries in this Map
        CCValue[] valueArray = (ccValue == null) ? null : (CCValue[]) ccValue.getRepresentation();

        // nothing to deserialize
        if (valueArray == null) {
            return instance;
        }

        // initialise the target object
        try {
            if (defaultImplClass != null && defaultImplClass != implementedInterface) {
                // a class other than the implemented interface was requested, so instantiate it
                instance = defaultImplClass.newInstance();
            }
            else {
                instance = defaultImplementation.newInstance();
            }
        } catch (Exception cce) {
            throw new CCValueException("MapHelper only supports creating Map implementations, not " + defaultImplClass.getName());
        }

        // Add all the values from the 'valueArray' into the Map
        int size = valueArray.length;
        Object[] mapArguments = new Object[2];
        try {

            for (int i = 0; i < size; i++) {

                // get the value from the array
                CCValue value = valueArray[i];
                if (value != null) {

                    // each entry must be a compound value (type index 1)
                    if (value.getTypeIndex() != 1) {
                        throw new CCValueException("each entry in Map must be represented as Struct");
                    }
                    CompoundValue struct = (CompoundValue) value;

                    // get the key/value objects from the Struct
                    Object key = struct.getMemberValue(TAG_KEY);
                    Object val = struct.getMemberValue(TAG_VALUE);

                    // debug the object added
                    if (DEBUG.isActive()) {
                        logger.debug("adding item to map: key=" + key + ", value=" + val);
                    }

                    // call Map put method directly with the objects acquired from the key/value CCValues
                    mapArguments[0] = key;
                    mapArguments[1] = val;
                    mapPutMethod.invoke(instance, mapArguments);
                }
            }
        } catch (IllegalAccessException ie) {
            throw new InternalError("failed to call Map put method using reflection: " + ie.getClass().getName() + ": "
                    + ie.getMessage());
        } catch (Exception e) {
            throw new CCValueException("failed to deserialize " + implementedInterface.getName() + ": " + e.getClass().getName()
                    + ": " + e.getMessage());
        }

        // return the instance of the deserialized Map
        return instance;
    }

    /**
     * <p>
     * Builds a CCValue that represents the java.util.Map provided in 'object' by creating a struct to store the
     * 'key'/'value' pair of the objects in the Map, and placing this struct inside an ArrayValue. This type is
     * then returned.
     * </p>
     */
    public CCValue toRepresentation(Object object, CCValueProvider ccvalueprovider) throws CCValueException {

        ArrayValue array = null;

        if (object != null) {

            if (!implementedInterface.isAssignableFrom(object.getClass())) {
                throw new IllegalArgumentException("Helper " + getClass().getName() + " can only process " + implementedInterface.getName()
                        + " implementations, not " + object.getClass().getName());
            }
            try {

                int mapSize = ((Integer) mapSizeMethod.invoke(object, NO_ARGS)).intValue();
                Object keySet = mapKeySetMethod.invoke(object, NO_ARGS);
                Object keyIter = setIterMethod.invoke(keySet, NO_ARGS);
                array = ccvalueprovider.getArrayValue();
                array.setSize(mapSize);

                Object[] getMapArguments = new Object[1];

                while (((Boolean) iterHasNextMethod.invoke(keyIter, NO_ARGS)).booleanValue()) {
                    Object key = iterNextMethod.invoke(keyIter, NO_ARGS);

                    // put key in the method argument to getMethod, to obtain the associated value:
                    getMapArguments[0] = key;
                    Object value = mapGetMethod.invoke(object, getMapArguments);

                    // add the Map item to the overall ArrayValue representation:
                    CompoundValue struct = ccvalueprovider.getCompoundValue();
                    struct.setMemberValue(TAG_KEY, key);
                    struct.setMemberValue(TAG_VALUE, value);
                    struct.setJavaTypeName(mapEntryClassName);
                    array.addRepresentationValue(struct);
                }

            } catch (IllegalAccessException ie) {
                throw new InternalError("failed to call Map method using reflection: " + ie.getClass().getName() + ": "
                        + ie.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                throw new CCValueException("failed to serialize " + implementedInterface.getName() + ": " + e.getClass().getName()
                        + ": " + e.getMessage());
            }

            /*
             * Override the ArrayValues javaTypeName ensuring the appropriate array type can be assigned to the supplied
             * struct entries:
             */
            array.setJavaTypeName("[L" + mapEntryClassName + ";");

        }

        /* return the serialized ArrayValue that stores key/value struct entries. */
        return array;
    }
}
