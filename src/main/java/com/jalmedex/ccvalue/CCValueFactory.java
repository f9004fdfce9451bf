package com.jalmedex.ccvalue;

import com.jalmedex.ccvalue.impl.CCValueCachingProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the CCValue package: turns Java objects into <code>CCValue</code>s and
 * back through the helpers of the <code>CCValueHelperRegistry</code>, and hands out
 * empty values from the default provider.
 **/
public final class CCValueFactory {

    private final static CCValueProvider provider = new CCValueCachingProvider();

    /**
     * Maps keyed by <code>ClassLoader</code> that hold per-classloader data
     * (helper registries, reflection caches).
     **/
    private final static List classLoaderMaps = new ArrayList();

    private CCValueFactory () {
    }

    /**
     * The default provider of <code>CCValue</code> instances.
     **/
    public static CCValueProvider getProvider () {
	return provider;
    }

    /**
     * Record a map keyed by <code>ClassLoader</code>.
     **/
    public static void registerClassLoaderMap (Map map) {
	synchronized (classLoaderMaps) {
	    classLoaderMaps.add(map);
	}
    }

    public static CCValue getCCValue (Object instance) throws CCValueException {
	return getCCValue(null, instance, provider);
    }

    public static CCValue getCCValue (String name, Object instance) throws CCValueException {
	return getCCValue(name, instance, provider);
    }

    /**
     * Represent the instance as a <code>CCValue</code> named <code>name</code>, using the
     * helper registered for its class. A <code>CCValue</code> stands for itself. The
     * instance's class is recorded as Java type unless the helper set one.
     **/
    public static CCValue getCCValue (String name, Object instance, CCValueProvider aProvider)
	throws CCValueException
    {
	CCValue result;
	if (instance instanceof CCValue) {
	    result = (CCValue) instance;
	} else {
	    CCValueHelper helper = CCValueHelperRegistry.getInstance()
		.getHelper(instance == null ? null : instance.getClass(), true);
	    result = helper.toRepresentation(instance, aProvider);
	    if (result == null) {
		result = aProvider.getNullValue();
	    }
	    if (instance != null && result.getJavaTypeName() == null) {
		result.setJavaType(instance.getClass());
	    }
	}
	if (name != null) {
	    result.setName(name);
	}
	return result;
    }

    /**
     * Convert the value to an instance of <code>targetType</code> (or, if the value's
     * Java type is known and more specific, of that type), using the helper registered
     * for the type. A null value gives <code>null</code>.
     **/
    public static Object getValueAs (CCValue value, Class targetType) throws CCValueException {
	if (value == null || value.getTypeIndex() == 3) {
	    return null;
	}
	Class cls = targetType;
	Class javaType = value.getJavaType(cls == null ? null : cls.getClassLoader());
	if (javaType != null && (cls == null || cls.isAssignableFrom(javaType))) {
	    cls = javaType;
	}
	CCValueHelper helper = CCValueHelperRegistry.getInstance().getHelper(cls, true);
	return helper.toInstanceValue(cls, value);
    }

    /**
     * A simple value holding the given representation.
     **/
    public static SimpleValue getSimpleValue (Object representation) {
	SimpleValue result = provider.getSimpleValue();
	result.setRepresentation(representation);
	return result;
    }

    public static CompoundValue getCompoundValue () {
	return provider.getCompoundValue();
    }

    public static ArrayValue getArrayValue () {
	return provider.getArrayValue();
    }

    public static CCValueAttributeList getAttributeList () {
	return provider.getAttributeList();
    }
}
