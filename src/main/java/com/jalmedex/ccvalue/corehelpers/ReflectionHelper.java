package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Copies every non-static, non-transient field of the class and its superclasses (except Object),
 * reading and writing fields directly.
 */
public class ReflectionHelper extends BaseCCValueHelper {
	/**
	 * Module name for debug and logging.
	 */
	public static final String MODULE = ReflectionHelper.class.getName();

	/**
	 * Debug flag instance.
	 */
	public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

	/**
	 * Logger instance.
	 */
	protected static final Logger logger = LogControl.getLogger(MODULE);

	/**
	 * Separator string.
	 */
	protected static final String SEP = "|";

	/**
	 * Map of classloaders to field maps.
	 */
	private static final Map fieldMaps = new HashMap();

	static {
		// register with the CCValueFactory so we can clear as required
		CCValueFactory.registerClassLoaderMap(fieldMaps);
	}

	/**
	 * Returns the value representation of the specified object.
	 * 
	 * @param instance
	 *            The object represented by the CCValue.
	 * @param provider
	 *            The value provider used to create the value representation.
	 * @return the value of the object instance.
	 */
	public CCValue toRepresentation(final Object instance,
			final CCValueProvider provider) throws CCValueException {
		CompoundValue result = null;
		if (instance == null) {
			// For null input, the provider's null value must itself be a CompoundValue, or this
			// cast fails.
			result = (CompoundValue) provider.getNullValue();
		} else {
			try {
				result = (CompoundValue) provider.getCompoundValue();
				reflectClass(instance, instance.getClass(), result);
			} catch (IllegalAccessException e) {
				// The checked access failure is turned into an unchecked SecurityException.
				throw new SecurityException(
						"could not access a class instance field - access denied. You must give the capeconnect classes "
								+ "the ReflectPermission for 'suppressAccessChecks'");
			}
		}
		return result;
	}

	/**
	 * Converts the given value into a java object.
	 * 
	 * @param cls
	 *            the class to use
	 * @param representation
	 *            the representation
	 * @return the object instance
	 * @throws CCValueException
	 *             if the method fails
	 */
	public Object toInstanceValue(Class cls, final CCValue representation)
			throws CCValueException {
		Object result = null;
		if (representation != null && representation.isNull() == false) {
			// Only representations with type index 1 (compound) are accepted.
			if (representation.getTypeIndex() != 1/* CTX */) {
				throw new CCValueException(
						"ReflectionHelper only supports helping CompoundValue instances, not "
								+ representation.getClass().getName());
			}
			
			// if class is null or Object then use the type from representation
			// else try and find the native representation type assignable to 'class'
			// and use that
			if (cls == null || cls == Object.class) {
				// Without a usable target class, the type recorded in the representation is
				// required.
				cls = representation.getJavaType();
				if (cls == null || cls == Object.class) {
					throw new CCValueException("cannot convert representation to "
									+ " instance without any type information");
				}
			} else {
				// see if there is a real class version available
				Class realClass = representation.getJavaType(cls.getClassLoader());
				// The recorded type replaces the requested class only if it is a subclass of it,
				// so the result is never widened.
				if (realClass != null && cls.isAssignableFrom(realClass)) {
					cls = realClass;
				}
			}
			
			try {
				// Passing null makes reflectClassOut construct the instance.
				result = reflectClassOut(null, cls,
						(CompoundValue) representation);
			} catch (IllegalAccessException e) {
				throw new SecurityException(
						"could not access a class instance field - access denied. You must give the capeconnect classes "
								+ "the ReflectPermission for 'suppressAccessChecks' to allow automatic serialization of arbitrary java types");
			} catch (CCValueException e) {
				throw e;
			} catch (RuntimeException e) {
				logger.error("error deserializing value to class " + cls.getName(), e);
				throw new CCValueException(
						"deserialization error: " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Converts a java object into a value.
	 * 
	 * @param value
	 *            the java object
	 * @param cls
	 *            the class to use
	 * @param ct
	 *            the compound to populate
	 * @throws IllegalAccessException
	 *             if the method fails
	 * @throws CCValueException
	 *             if the method fails
	 */
	protected void reflectClass(final Object value, final Class cls,
			final CompoundValue ct) throws IllegalAccessException,
			CCValueException {
		if (DEBUG.getDebugLevel() == 88) {
			logger.debug(getClass().getName() + " :" + " ClassLoader="
					+ getClass().getClassLoader());
			logger.debug(getClass().getName() + " :" + " ProtectionDomain="
					+ getClass().getProtectionDomain());
		}
		final FieldInfo fieldInfo = getFieldInfo(cls);
		List fieldList = fieldInfo.getFieldList();
		int size = fieldList.size();
		Field field;
		String fieldName;
		CCValue fieldRepr;
		Object fieldValue;

		// loop through all the fields of this class
		for (int i = 0; i < size; i++) {
			field = (Field) fieldList.get(i);
			fieldName = ClassUtilities.cleanFieldName(field.getName());

			if (logger.isDebugEnabled()) {
				logger.debug("extracting field: name=" + field.getName()
						+ ", normalized=" + fieldName);
			}

			// Non-public fields can be read here because populate made them accessible.
			fieldValue = field.get(value);

			// get the representation of the field value
			fieldRepr = getFieldRepresentation(field, fieldName, fieldValue);

			// add it to the compound
			if (fieldRepr != null) {
				// A null representation leaves the member out of the compound entirely.
				ct.setMemberRepresentation(fieldRepr);
			}
		}
	}

	/**
	 * Returns the CCValue representation of the specified field.
	 * 
	 * @param aField
	 *            A java field instance to be represented as a CCValue
	 * @param aFieldName
	 *            The normalized name of the field.
	 * @param aFieldValue
	 *            The Object value of the field
	 * @return CCValue for the field
	 * @throws CCValueException
	 *             if the method fails
	 */
	protected CCValue getFieldRepresentation(Field aField, String aFieldName,
			Object aFieldValue) throws CCValueException {
		final CCValue ccValue = CCValueFactory
				.getCCValue(aFieldName, aFieldValue);
		return ccValue;
	}

	/**
	 * Converts the compound value into a java object.
	 * 
	 * @param value
	 *            the object instance to use, null if one is to be generated by
	 *            the Helper engine
	 * @param cls
	 *            the class to instantiate
	 * @param ct
	 *            the compound to map
	 * @return the mapped object
	 * @throws IllegalAccessException
	 *             if the method fails
	 * @throws CCValueException
	 *             if the method fails
	 */
	protected Object reflectClassOut(Object value, final Class cls,
			final CompoundValue ct) throws IllegalAccessException,
			CCValueException {
		if (value == null) {
			value = constructInstance(cls, ct);
		}
		final FieldInfo fieldInfo = getFieldInfo(cls);
		final Map fieldMap = fieldInfo.getFieldMap();
		// Members are driven by the compound, not the class. Unknown members are ignored, and
		// fields without a member keep their constructed value.
		for (Iterator iter = ct.memberIterator(); iter.hasNext();) {
			String name = (String) iter.next();
			// The map holds both the raw and the cleaned field name, so either spelling matches.
			Field field = (Field) fieldMap.get(name);
			if (field == null) {
				continue;
			}
			setField(value, field, ct);
		}
		return value;
	}

	/**
	 * Returns the cached FieldInfo for the given class, creating it if needed.
	 * 
	 * @param cls
	 *            the class to process
	 * @return the FieldInfo for the class
	 */
	public FieldInfo getFieldInfo(final Class cls) {
		FieldInfo fieldInfo = null;
		final ClassLoader classLoader = cls.getClassLoader();
		String clsName = cls.getName();
		// A null class loader (bootstrap) is a valid HashMap key here.
		synchronized (fieldMaps) {
			Map clMap = (Map) fieldMaps.get(cls.getClassLoader());
			if (clMap == null) {
				clMap = new HashMap();
				// Static and shared, so concurrent callers lock on fieldMaps.
				fieldMaps.put(classLoader, clMap);
			} else {
				fieldInfo = (FieldInfo) clMap.get(clsName);
			}
			if (fieldInfo == null) {
				fieldInfo = new FieldInfo(cls);
				clMap.put(clsName, fieldInfo);
			}
		}
		return fieldInfo;
	}

	/**
	 * Drops the stored map of classes per classloader.
	 * 
	 * @param cl
	 *            the classloader to drop
	 */
	public static void dropClassLoaderCache(final ClassLoader cl) {
		synchronized (fieldMaps) {
			fieldMaps.remove(cl);
		}
	}

	/**
	 * Sets a value into a field.
	 * 
	 * @param value
	 *            the object whose field is set
	 * @param field
	 *            the field to set
	 * @param ct
	 *            the compound value to use
	 * @throws IllegalAccessException
	 *             if the method fails
	 * @throws CCValueException
	 *             if the method fails
	 */
	private void setField(final Object value, final Field field,
			final CompoundValue ct) throws IllegalAccessException,
			CCValueException {
		final String fieldName = ClassUtilities.cleanFieldName(field.getName());
		try {
			// Lookup uses the cleaned name. A missing member raises NoSuchElementException, which
			// reflectClassOut does not catch.
			final CCValue fieldCCValue = (CCValue) ct
					.getMemberRepresentation(fieldName);

			Class fieldValueType = field.getType();
			Object fieldValue = getFieldValue(fieldName, fieldCCValue,
					fieldValueType);
			field.set(value, fieldValue);
		} catch (NoSuchElementException e) {
			if (logger.isDebugEnabled()) {
				final StringBuffer buf = new StringBuffer(
						"failed to get field with name " + fieldName
								+ " in CompoundValue with members:");
				for (Iterator iter = ct.memberIterator(); iter.hasNext();) {
					buf.append(' ').append(iter.next());
				}
				logger.debug(buf.toString());
			}
			// The exception is rethrown after logging. The member list is built only when debug is
			// enabled.
			throw e;
		}
	}

	/**
	 * Returns the field value from the representation / CCValue as the native /
	 * Java type.
	 * <P>
	 * This is the central method used by all methods to set a field value and
	 * make the conversion from CCValue to Java type.
	 * 
	 * @param name
	 *            The name of the field being fetched. This can be null but is
	 *            passed for informational purposes only as you cannot be sure
	 *            it was extracted from the fieldCCValue provider.
	 * @param fieldCCValue
	 *            The representation / event value being used.
	 * @param fieldValueType
	 *            the type of the Java object
	 * @return the value instance to use
	 * @throws CCValueException
	 *             if the method fails
	 */
	protected Object getFieldValue(String name, CCValue fieldCCValue,
			Class fieldValueType) throws CCValueException {
		// use embedded java type if available
		final Class javaType = fieldCCValue == null ? null : fieldCCValue
				.getJavaType(fieldValueType.getClassLoader());
		// The embedded type is used only when it can be assigned to the declared type, e.g. an
		// ArrayList member for a List field.
		if (javaType != null && fieldValueType.isAssignableFrom(javaType)) {
			fieldValueType = javaType;
		}
		Object fieldValue = null;
		// A null representation yields null regardless of the declared type.
		if (fieldCCValue != null) {
			fieldValue = fieldCCValue.getValueAs(fieldValueType);
		}
		return fieldValue;
	}

	/**
	 * Returns the default constructor. This is a protected method to allow
	 * derived classes to handle constructors.
	 * 
	 * @param cls
	 *            the class to use
	 * @return the constructor to call to create an instance
	 */
	protected Constructor getDefaultConstructor(final Class cls) {
		final FieldInfo fieldInfo = getFieldInfo(cls);
		final Constructor cons = fieldInfo.getDefaultConstructor();
		return cons;
	}

	/**
	 * Holds the FieldInfo for a given class / classloader combination.
	 */
	public static class FieldInfo {
		final Map map = new HashMap();

		final List list = new ArrayList(10);

		Constructor defaultConstructor;

		final Class cls;

		/**
		 * Creates a new instance.
		 * 
		 * @param cls
		 *            the class to model
		 */
		public FieldInfo(Class cls) {
			this.cls = cls;
			populate(cls);
			try {
				// getConstructor finds only a public no-argument constructor. Any failure leaves
				// defaultConstructor null.
				this.defaultConstructor = cls
						.getConstructor(BaseCCValueHelper.NO_PARAMS);
			} catch (Throwable t) {
				// do nothing as we simply don't have one
			}
		}

		/**
		 * Returns the map of field names to fields.
		 * 
		 * @return the map
		 */
		public Map getFieldMap() {
			return map;
		}

		/**
		 * Returns the list of fields.
		 * 
		 * @return the list
		 */
		public List getFieldList() {
			return list;
		}

		/**
		 * Returns the default constructor.
		 * 
		 * @return the constructor
		 */
		public Constructor getDefaultConstructor() {
			return defaultConstructor;
		}

		/**
		 * Populates this instance.
		 * 
		 * @param cls
		 *            the class to model
		 */
		private void populate(final Class cls) {
			Class superClass = cls.getSuperclass();
			if (superClass != null && superClass != Object.class) {
				// Recursing first puts superclass fields ahead of subclass fields in the list.
				populate(superClass);
			}
			Field[] fields = cls.getDeclaredFields();
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					int mods = field.getModifiers();
					if (Modifier.isStatic(mods) == false
							&& Modifier.isTransient(mods) == false) {
						// make accessible if required
						if (Modifier.isPublic(mods) == false) {
							// The access check is suppressed only for non-public fields. Public
							// fields are left untouched.
							field.setAccessible(true);
						}

						String name = field.getName();
						String normalizedName = ClassUtilities
								.cleanFieldName(name);
						map.put(name, field);
						// A subclass field with the same name as a superclass field overwrites the
						// map entries, but both fields stay in the list.
						map.put(normalizedName, field);

						if (logger.isDebugEnabled()) {
							logger.debug("Adding FieldInfo[" + cls.getName()
									+ "]: name=" + name + ", normalized="
									+ normalizedName);
						}
						list.add(field);
					}
				}
			}
		}
	}
}
