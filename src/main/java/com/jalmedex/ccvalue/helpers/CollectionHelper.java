package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * A CCValueHelper that converts any type that implements the java.util.Collection interface into a CCValue.
 * Collection types are serialized in the same way as array types; they are transformed into ArrayValue with
 * the values of the Collection placed in the array. When converting to the java object instance, the content
 * of the ArrayValue is placed into the Collection type by calling the add() method on the implemented
 * interface.
 * </p>
 * 
 */
public class CollectionHelper implements CCValueHelper {

    private static final Object[] NO_ARGS = new Object[0];

    private final Class defaultImplementation;

    private final Class interfaceImplemented;

    private final Class javaType;

    private final Method collectionAddMethod;

    private final Method collectionIterMethod;

    private final Method iterNextMethod;

    private final Method iterHasNextMethod;

    private static final SchemaTypeRegistry typeRegistry = SchemaTypeRegistry.getInstance();

    /**
     * Create Java to Schema converter that will initialise java.util.ArrayList instances from the array values
     * deserialised from the schema value.
     */
    public CollectionHelper() {
        this(ArrayList.class, Collection.class, List.class);
    }

    /**
     * <p>
     * Create a CollectionHelper for collections implementing the interface 'interfaceForCollection'. When
     * deserialising, the requested class is instantiated if it is concrete; otherwise 'defaultCollection' is used.
     * </p>
     * 
     * <p>
     * Note: the interface 'interfaceForCollection' must define the add(Object) and iterator() methods.
     * </p>
     * 
     * @param defaultCollection -
     *            The Class instantiated to create the Collection for deserialisation when the requested class
     *            cannot be instantiated.
     * @param interfaceForCollection -
     *            the Class that represents the collection interface handled by this helper.
     * @param javaType -
     *            the Class set as the java type of serialised arrays, or null
     */
    protected CollectionHelper(Class defaultCollection, Class interfaceForCollection, Class javaType) {
        this.defaultImplementation = defaultCollection;
        this.interfaceImplemented = interfaceForCollection;
        this.javaType = javaType;
        try {
            collectionAddMethod = interfaceImplemented.getMethod("add", Object.class);
            collectionIterMethod = interfaceImplemented.getMethod("iterator");
            Class iterClass = collectionIterMethod.getReturnType();
            iterNextMethod = iterClass.getMethod("next");
            iterHasNextMethod = iterClass.getMethod("hasNext");
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "failed to initialize Collection Helper for interface " + interfaceImplemented.getName() + ": "
                            + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * <p>
     * Creates an instance of the java type from the CCValue. The collection is an instance of 'targetClass' if
     * that is a concrete class that can be instantiated, otherwise an instance of the default implementation;
     * the values of the array are added to it.
     * </p>
     * 
     * @param targetClass
     *            the Class requested for the collection
     * @param ccvalue
     *            the schema value representing the array to be deserialised
     * @return the java.util.Collection instance created from the schema value arrays values
     */
    public Object toInstanceValue(Class targetClass, CCValue ccvalue) throws CCValueException {
        Object targetObject = null;

        CCValue[] array = (ccvalue == null) ? null : (CCValue[]) ccvalue.getRepresentation();

        if (array == null) {
            return targetObject;
        }

        // check target class is what we expect
        Class valueClass = array.getClass();
        if (!valueClass.isArray()) {
            throw new CCValueException(
                    "representation of " + this.interfaceImplemented.getName() + " must be array, not "
                            + array.getClass().getName());
        }

        // initialize the target object as the requested class or the default implementation
        try {

            // use the requested class if it is a concrete class
            if (targetClass != null && !targetClass.isInterface() && !Modifier.isAbstract(targetClass.getModifiers())) {

                // try to instantiate the requested class; if it fails, then we need to create the default instance
                try {
                    targetObject = targetClass.newInstance();
                } catch (Exception e) {

                }
            }
            if (targetObject == null) {
                targetObject = defaultImplementation.newInstance();
            }
        } catch (Exception cce) {
            throw new CCValueException("CollectionHelper only supports creating Collection implementations, not "
                    + targetClass.getName() + ": " + cce.getClass().getName() + ": " + cce.getMessage());
        }

        try {

            CCValueHelperRegistry helperRegistry = CCValueHelperRegistry.getInstance();

            CCValueHelper helper = null;
            Class lastValueHelperClass = null;

            Object[] parms = new Object[1];

            // if there are values to put into the collection then do so
            int size = Array.getLength(array);
            for (int i = 0; i < size; i++) {

                // get the value from the array
                CCValue value = (CCValue) Array.get(array, i);
                if (value == null) {
                    parms[0] = null;
                }
                else {
                    parms[0] = value.getValue();
                }
                // call Collection add to populate collection
                // List.add(Object),Collection.add(Object) : boolean - the boolean result is ignored
                collectionAddMethod.invoke(targetObject, parms);
            }

        } catch (InvocationTargetException ie) {
            Throwable t = ie.getTargetException();
            throw new CCValueException(
                    "failed converting to type " + targetObject.getClass().getName() + ": " + t.getClass().getName()
                            + ": " + t.getMessage());
        } catch (Throwable t) {
            throw new CCValueException(
                    "failed converting to type " + targetObject.getClass().getName() + ": " + t.getClass().getName()
                            + ": " + t.getMessage());
        }
        return targetObject;
    }

    /**
     * <p>
     * Builds a CCValue representation of the java.util.Collection instance provide by placing the items in the
     * collection into a new ArrayValue created from the provider and the items themselves.
     * </p>
     */
    public CCValue toRepresentation(Object obj, CCValueProvider ccvalueprovider) throws CCValueException {
        ArrayValue value = null;
        if (obj != null) {
            if (!interfaceImplemented.isAssignableFrom(obj.getClass())) {
                throw new IllegalArgumentException(
                        "CollectionHelper can only process Collection implementations, not " + obj.getClass().getName());
            }
            value = ccvalueprovider.getArrayValue();
            if (javaType != null) {
                value.setJavaType(javaType);
            }
            try {
                // call the iterator
                Object iterator = collectionIterMethod.invoke(obj, NO_ARGS);
                while (((Boolean) iterHasNextMethod.invoke(iterator, NO_ARGS)).booleanValue()) {
                    Object element = iterNextMethod.invoke(iterator, NO_ARGS);
                    value.addValue(element);
                }
            } catch (IllegalAccessException ie) {
                throw new InternalError(
                        "failed to call Collection method using reflection: " + ie.getClass().getName() + ": "
                                + ie.getMessage());
            } catch (Exception e) {
                throw new CCValueException("failed to serialize " + interfaceImplemented.getName() + ": "
                        + e.getClass().getName() + ": " + e.getMessage());
            }
        }
        return value;
    }

}
