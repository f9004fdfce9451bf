package com.jalmedex.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TypeUtils
{
	/**
	 * Cached primitive array classes, loaded by name on first use.
	 */
	static Class booleanArrayClass;
	static Class byteArrayClass;
	static Class charArrayClass;
	static Class shortArrayClass;
	static Class intArrayClass;
	static Class longArrayClass;
	static Class floatArrayClass;
	static Class doubleArrayClass;

	/**
	 * Cached wrapper classes, loaded by name on first use.
	 */
	static Class booleanWrapperClass;
	static Class byteWrapperClass;
	static Class characterWrapperClass;
	static Class shortWrapperClass;
	static Class integerWrapperClass;
	static Class longWrapperClass;
	static Class floatWrapperClass;
	static Class doubleWrapperClass;

	static final Float FLOAT_POSITIVE_INFINITY = new Float(Float.POSITIVE_INFINITY);
	static final Float FLOAT_NEGATIVE_INFINITY = new Float(Float.NEGATIVE_INFINITY);
	static final Float FLOAT_NAN = new Float(Float.NaN);

	static final Double DOUBLE_POSITIVE_INFINITY = new Double(Double.POSITIVE_INFINITY);
	static final Double DOUBLE_NEGATIVE_INFINITY = new Double(Double.NEGATIVE_INFINITY);
	static final Double DOUBLE_NAN = new Double(Double.NaN);

	public static final String POSITIVE_INFINITY_STRING = "INF";
	public static final String NEGATIVE_INFINITY_STRING = "-INF";
	public static final String NOTANUMBER_STRING = "NaN";

	static final Set primitiveClasses;
	static
	{
		Set tmp = new HashSet();
		tmp.add("java.lang.Boolean");
		tmp.add("java.lang.Byte");
		tmp.add("java.lang.Character");
		tmp.add("java.lang.Short");
		tmp.add("java.lang.Integer");
		tmp.add("java.lang.Long");
		tmp.add("java.lang.Float");
		tmp.add("java.lang.Double");
		tmp.add("java.lang.String");
		primitiveClasses = Collections.unmodifiableSet(tmp);
	}

	/**
	 * Primitive types can be referenced by an internal integral type code,
	 * similar to {@link java.sql.Types}, or Java's {@link java.lang.reflect.Type}.
	 * Each primitive type is given a unique code which is used internally.
	 * So, although <code>java.lang.reflect.Type</code> is an interface, it is
	 * possible to reference primitive types using it. This implementation is
	 * not as general, but will allow us to use a <u>switch</u> for converting
	 * values.
	 */
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_CHARACTER = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_DOUBLE = 4;
	public static final int TYPE_STRING = 5;
	/**
	 * TYPE_STRUCT has no entry in typeVTable, so getTypeIndex never returns it.
	 */
	public static final int TYPE_STRUCT = 6;
	public static final int TYPE_BYTE = 7;
	public static final int TYPE_SHORT = 8;
	public static final int TYPE_LONG = 9;
	public static final int TYPE_DATE = 10;
	public static final int TYPE_BIGDECIMAL = 11;
	public static final int TYPE_BIGINTEGER = 12;

	public static int getTypeIndex(Class type)
	{
		// The lookup is by class name, so int.class and Integer.class give the same code. An
		// unlisted type throws IllegalArgumentException, and a null type gives
		// NullPointerException.
		Integer result = (Integer)typeVTable.get(type.getName());
		if (result == null)
		{
			throw new java.lang.IllegalArgumentException("invalid type: " + type);
		}
		return result.intValue();
	}

	private final static Map typeVTable = new HashMap();
	static
	{
		typeVTable.put("java.lang.Boolean", new Integer(TYPE_BOOLEAN));
		typeVTable.put("java.lang.Character", new Integer(TYPE_CHARACTER));
		typeVTable.put("java.lang.Byte", new Integer(TYPE_BYTE));
		typeVTable.put("java.lang.Short", new Integer(TYPE_SHORT));
		typeVTable.put("java.lang.Integer", new Integer(TYPE_INTEGER));
		typeVTable.put("java.lang.Long", new Integer(TYPE_LONG));
		typeVTable.put("java.lang.Float", new Integer(TYPE_FLOAT));
		typeVTable.put("java.lang.Double", new Integer(TYPE_DOUBLE));
		typeVTable.put("boolean", new Integer(TYPE_BOOLEAN));
		typeVTable.put("char", new Integer(TYPE_CHARACTER));
		typeVTable.put("byte", new Integer(TYPE_BYTE));
		typeVTable.put("short", new Integer(TYPE_SHORT));
		typeVTable.put("int", new Integer(TYPE_INTEGER));
		typeVTable.put("long", new Integer(TYPE_LONG));
		typeVTable.put("float", new Integer(TYPE_FLOAT));
		typeVTable.put("double", new Integer(TYPE_DOUBLE));
		typeVTable.put("java.lang.String", new Integer(TYPE_STRING));
		typeVTable.put("java.util.Date", new Integer(TYPE_DATE));
		typeVTable.put("java.math.BigDecimal", new Integer(TYPE_BIGDECIMAL));
		typeVTable.put("java.math.BigInteger", new Integer(TYPE_BIGINTEGER));
	}

	/*
	 * Utilities for array types
	 */

	private final static Map primitiveArrayIdentifiers = new HashMap();
	static
	{
		// Whichever static block runs first loads a primitive array class and stores it in its
		// cached field. Later blocks find the field set and reuse it, so each class is loaded once
		// whatever the order of the blocks.
		primitiveArrayIdentifiers.put(((booleanArrayClass == null) ? (booleanArrayClass = loadClass("[Z")) : booleanArrayClass).getName(), "boolean");
		primitiveArrayIdentifiers.put(((byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass).getName(), "byte");
		primitiveArrayIdentifiers.put(((charArrayClass == null) ? (charArrayClass = loadClass("[C")) : charArrayClass).getName(), "char");
		primitiveArrayIdentifiers.put(((shortArrayClass == null) ? (shortArrayClass = loadClass("[S")) : shortArrayClass).getName(), "short");
		primitiveArrayIdentifiers.put(((intArrayClass == null) ? (intArrayClass = loadClass("[I")) : intArrayClass).getName(), "int");
		primitiveArrayIdentifiers.put(((longArrayClass == null) ? (longArrayClass = loadClass("[J")) : longArrayClass).getName(), "long");
		primitiveArrayIdentifiers.put(((floatArrayClass == null) ? (floatArrayClass = loadClass("[F")) : floatArrayClass).getName(), "float");
		primitiveArrayIdentifiers.put(((doubleArrayClass == null) ? (doubleArrayClass = loadClass("[D")) : doubleArrayClass).getName(), "double");
	}

	public static String getArrayComponentType(String type)
	{
		// Null and empty input give null. "[I" gives "int" and "[Ljava.lang.String;" gives
		// "java.lang.String". Two-level primitive arrays such as "[[I" fall through and give null.
		int len = (type == null) ? 0 : type.length();
		if (len == 0)
		{
			return null;
		}

		String result = null;
		if (type.charAt(0) == '[')
		{
			if (type.charAt(len - 1) == ';')
			{
				if (type.charAt(1) == 'L')
				{
					result = type.substring(2, len - 1);
				}
				else
				{
					result = type.substring(1);
				}
			}
			else if (len == 2)
			{
				result = (String)primitiveArrayIdentifiers.get(type);
			}
		}
		return result;
	}

	private final static Map componentToArrayMappings = new HashMap();
	static
	{
		componentToArrayMappings.put("boolean", ((booleanArrayClass == null) ? (booleanArrayClass = loadClass("[Z")) : booleanArrayClass).getName());
		componentToArrayMappings.put("byte", ((byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass).getName());
		componentToArrayMappings.put("char", ((charArrayClass == null) ? (charArrayClass = loadClass("[C")) : charArrayClass).getName());
		componentToArrayMappings.put("short", ((shortArrayClass == null) ? (shortArrayClass = loadClass("[S")) : shortArrayClass).getName());
		componentToArrayMappings.put("int", ((intArrayClass == null) ? (intArrayClass = loadClass("[I")) : intArrayClass).getName());
		componentToArrayMappings.put("long", ((longArrayClass == null) ? (longArrayClass = loadClass("[J")) : longArrayClass).getName());
		componentToArrayMappings.put("float", ((floatArrayClass == null) ? (floatArrayClass = loadClass("[F")) : floatArrayClass).getName());
		componentToArrayMappings.put("double", ((doubleArrayClass == null) ? (doubleArrayClass = loadClass("[D")) : doubleArrayClass).getName());
	}

	/**
	 * If <code>compName</code> is not an array descriptor, then the
	 * return value will be "[L" + className + ";". If it <u>is</u>
	 * an array descriptor, then "[" will simply be prepended to it.
	 * If the incoming parameter is null or a zero-length string,
	 * then null is returned. Caching is also used so that the method
	 * concatenates a string only for the first time.
	 *
	 * <PRE>
	 * Examples
	 *     getArrayOfType(null)       -> null
	 *     getArrayOfType("")         -> null
	 *     getArrayOfType("int")      -> "[I"
	 *     getArrayOfType("Integer")  -> "[LInteger;"
	 *     getArrayOfType("[I")       -> "[[I"
	 *     getArrayOfType("[LString") -> "[[LString"
	 * </PRE>
	 */
	public final static synchronized String getArrayOfType(String compName)
	{
		if (compName == null || compName.length() == 0)
		{
			return null;
		}

		// Primitive names resolve to their preloaded descriptors. Any other name is computed once
		// and stored, so the map gains one entry per distinct name and is never cleared.
		String result = (String)componentToArrayMappings.get(compName);
		if (result == null)
		{
			if (compName.charAt(0) == '[')
			{
				result = '[' + compName;
			}
			else
			{
				result = "[L" + compName + ';';
			}

			componentToArrayMappings.put(compName, result);
		}
		return result;
	}

	/*
	 * Utilities for object mappings
	 */

	/**
	 * Maps each primitive class to its corresponding wrapper class.
	 * Lookups of primitive array classes are added to this map as well.
	 */
	private final static Map primitiveToObjectClassMappings = new HashMap();
	static
	{
		primitiveToObjectClassMappings.put(boolean.class, (booleanWrapperClass == null) ? (booleanWrapperClass = loadClass("java.lang.Boolean")) : booleanWrapperClass);
		primitiveToObjectClassMappings.put(byte.class, (byteWrapperClass == null) ? (byteWrapperClass = loadClass("java.lang.Byte")) : byteWrapperClass);
		primitiveToObjectClassMappings.put(char.class, (characterWrapperClass == null) ? (characterWrapperClass = loadClass("java.lang.Character")) : characterWrapperClass);
		primitiveToObjectClassMappings.put(short.class, (shortWrapperClass == null) ? (shortWrapperClass = loadClass("java.lang.Short")) : shortWrapperClass);
		primitiveToObjectClassMappings.put(int.class, (integerWrapperClass == null) ? (integerWrapperClass = loadClass("java.lang.Integer")) : integerWrapperClass);
		primitiveToObjectClassMappings.put(long.class, (longWrapperClass == null) ? (longWrapperClass = loadClass("java.lang.Long")) : longWrapperClass);
		primitiveToObjectClassMappings.put(float.class, (floatWrapperClass == null) ? (floatWrapperClass = loadClass("java.lang.Float")) : floatWrapperClass);
		primitiveToObjectClassMappings.put(double.class, (doubleWrapperClass == null) ? (doubleWrapperClass = loadClass("java.lang.Double")) : doubleWrapperClass);
	}

	/**
	 * Like the array component mappings, there is a similar mapping for
	 * supporting the reverse direction for primitive/object mappings as well.
	 * This would allow reversing <code>boolean -&gt; Boolean</code>, etc.
	 */
	private final static Map objectToPrimitiveClassMappings = new HashMap();
	static
	{
		objectToPrimitiveClassMappings.put((booleanWrapperClass == null) ? (booleanWrapperClass = loadClass("java.lang.Boolean")) : booleanWrapperClass, boolean.class);
		objectToPrimitiveClassMappings.put((byteWrapperClass == null) ? (byteWrapperClass = loadClass("java.lang.Byte")) : byteWrapperClass, byte.class);
		objectToPrimitiveClassMappings.put((characterWrapperClass == null) ? (characterWrapperClass = loadClass("java.lang.Character")) : characterWrapperClass, char.class);
		objectToPrimitiveClassMappings.put((shortWrapperClass == null) ? (shortWrapperClass = loadClass("java.lang.Short")) : shortWrapperClass, short.class);
		objectToPrimitiveClassMappings.put((integerWrapperClass == null) ? (integerWrapperClass = loadClass("java.lang.Integer")) : integerWrapperClass, int.class);
		objectToPrimitiveClassMappings.put((longWrapperClass == null) ? (longWrapperClass = loadClass("java.lang.Long")) : longWrapperClass, long.class);
		objectToPrimitiveClassMappings.put((floatWrapperClass == null) ? (floatWrapperClass = loadClass("java.lang.Float")) : floatWrapperClass, float.class);
		objectToPrimitiveClassMappings.put((doubleWrapperClass == null) ? (doubleWrapperClass = loadClass("java.lang.Double")) : doubleWrapperClass, double.class);
	}

	/**
	 * Returns the wrapper class for a primitive class, or the array class
	 * of wrappers with the same dimensions for a primitive array class.
	 * If the array class of wrappers cannot be loaded, the specified
	 * class is returned.
	 */
	public static Class primtiveToObjectClass(Class cls)
	{
		Class result = (Class)primitiveToObjectClassMappings.get(cls);
		if (result == null)
		{
			int dim = 0;
			Class comp = cls;
			// Strip array levels down to the innermost component, counting them. For int[][], dim
			// is 2 and comp is int, so the name built below is "[[Ljava.lang.Integer;" and the
			// result is Integer[][].class.
			while (comp.isArray())
			{
				comp = comp.getComponentType();
				dim++;
			}

			// The expected input is a primitive class or an array whose innermost component is
			// primitive; only those components have an entry in this map.
			Class objClass = (Class)primitiveToObjectClassMappings.get(comp);
			String name = (objClass == null) ? null : objClass.getName();
			if (name != null)
			{
				StringBuffer buf = new StringBuffer(dim + name.length() + 1);
				while (dim-- > 0)
				{
					buf.append('[');
				}
				name = buf.append('L').append(name).append(';').toString();
				try
				{
					result = Class.forName(name);
					// The result is cached under the original array class, so the next call
					// returns it from the first lookup.
					primitiveToObjectClassMappings.put(cls, result);
				}
				catch (Exception ex)
				{
					// If the wrapper array class cannot be loaded, the primitive array class is
					// returned unchanged. Nothing is cached, so the load is tried again on the
					// next call.
					result = cls;
				}
			}
		}
		return result;
	}

	public final static Class componentToArrayClass(Class compClass)
	{
		Class result = null;
		if (compClass != null)
		{
			// For example, int.class gives int[].class and String[].class gives String[][].class.
			// A null component gives null.
			result = Array.newInstance(compClass, 0).getClass();
		}
		return result;
	}

	/*
	 * Value conversions
	 */

	public static Object convertValue(Object value, Class cls)
		throws IllegalArgumentException
	{
		Object result = null;

		// cls must not be null. A primitive and its wrapper select the same case, and the result
		// is always an object. A null value returns null for every supported type. java.util.Date
		// has a code but no case here, so it falls to the default and throws.
		switch (getTypeIndex(cls))
		{
			case TYPE_BOOLEAN:
				result = getBoolean(value);
				break;
			case TYPE_CHARACTER:
				result = getCharacter(value);
				break;
			case TYPE_INTEGER:
				result = getInteger(value);
				break;
			case TYPE_FLOAT:
				result = getFloat(value);
				break;
			case TYPE_DOUBLE:
				result = getDouble(value);
				break;
			case TYPE_STRING:
				result = getString(value);
				break;
			case TYPE_BYTE:
				result = getByte(value);
				break;
			case TYPE_SHORT:
				result = getShort(value);
				break;
			case TYPE_LONG:
				result = getLong(value);
				break;
			case TYPE_BIGDECIMAL:
				result = getBigDecimal(value);
				break;
			case TYPE_BIGINTEGER:
				result = getBigInteger(value);
				break;
			case TYPE_STRUCT:
			default:
				throw new java.lang.IllegalArgumentException("cannot convert value '" + value + "' to type " + cls.getName());
		}
		return result;
	}

	/**
	 * @exception IllegalArgumentException the input object is not
	 *   null and is unable to be converted to a primitive value.
	 */
	public static boolean getboolean(Object value)
	{
		Boolean result = getBoolean(value);
		// A null value gives false rather than an exception, unlike the other primitive getters,
		// which throw on null.
		return (result == null) ? false : result.booleanValue();
	}

	private final static Map booleanMap = new HashMap();
	static
	{
		booleanMap.put("true", Boolean.TRUE);
		booleanMap.put("false", Boolean.FALSE);
		booleanMap.put("1", Boolean.TRUE);
		booleanMap.put("0", Boolean.FALSE);
	}

	public static Boolean getBoolean(Object value)
	{
		Boolean result = null;
		if (value == null || value instanceof Boolean)
		{
			result = (Boolean)value;
		}
		else
		{
			// The text is trimmed and lower-cased before the lookup, so " TRUE " maps to true and
			// "1"/"0" are accepted. Any other text, such as "yes" or "", throws.
			result = (Boolean)booleanMap.get(getTrimmedString(value).toLowerCase());
			if (result == null)
			{
				throw new java.lang.IllegalArgumentException("invalid boolean value: " + getString(value));
			}
		}
		return result;
	}

	public static char getchar(Object value)
	{
		Character result = getCharacter(value);
		if (result == null)
		{
			throw new java.lang.IllegalArgumentException("getchar cannot return null as primitive type");
		}
		return result.charValue();
	}

	public static Character getCharacter(Object value)
	{
		Character result = null;
		String string = null;
		if (value == null || value instanceof Character)
		{
			result = (Character)value;
		}
		else if ((string = getString(value)).length() > 1)
		{
			throw new java.lang.IllegalArgumentException("getCharacter could not convert value from " + value.getClass().getName() + " to Character");
		}
		else
		{
			// An empty string becomes a space instead of failing. "7" gives '7', while Integer 12
			// throws because its text has two characters.
			result = new Character((string.length() == 0) ? ' ' : string.charAt(0));
		}
		return result;
	}

	public static byte getbyte(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getbyte cannot return null as primitive type");
		}

		// A Number is narrowed the same way as in getByte, so out-of-range values wrap rather than
		// throw.
		if (value instanceof Number)
		{
			return ((Number)value).byteValue();
		}
		return getByte(value).byteValue();
	}

	public static Byte getByte(Object value)
	{
		Byte result = null;
		if (value == null || value instanceof Byte)
		{
			result = (Byte)value;
		}
		else if (value instanceof Number)
		{
			// A Number is narrowed with byteValue, which drops the high bits: Integer 300 gives 44
			// (300 - 256) and Double 3.9 gives 3. The string "300" is parsed instead, is out of
			// range, and throws.
			result = new Byte(((Number)value).byteValue());
		}
		else
		{
			try
			{
				result = Byte.valueOf(getTrimmedString(value));
			}
			catch (NumberFormatException ne)
			{
				throw new java.lang.IllegalArgumentException(ne.getMessage());
			}
		}
		return result;
	}

	/**
	 * Although a null object is possibly thrown, this is done
	 * to ensure that a primitive type can not be returned with
	 * a null value.
	 */
	public static short getshort(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getshort cannot return null as primitive type");
		}

		if (value instanceof Number)
		{
			return ((Number)value).shortValue();
		}
		return getShort(value).shortValue();
	}

	/**
	 * @exception IllegalArgumentException if the incoming value
	 *   will not be parsed into a numeric value.
	 */
	public static Short getShort(Object value)
	{
		Short result = null;
		if (value == null || value instanceof Short)
		{
			result = (Short)value;
		}
		else if (value instanceof Number)
		{
			result = new Short(((Number)value).shortValue());
		}
		else
		{
			try
			{
				result = Short.valueOf(getTrimmedString(value));
			}
			catch (NumberFormatException ne)
			{
				throw new java.lang.IllegalArgumentException(ne.getMessage());
			}
		}
		return result;
	}

	/**
	 * Although a null object is possibly thrown, this is done
	 * to ensure that a primitive type can not be returned with
	 * a null value.
	 */
	public static int getint(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getint cannot return null as primitive type");
		}

		if (value instanceof Number)
		{
			return ((Number)value).intValue();
		}
		return getInteger(value).intValue();
	}

	/**
	 * @exception IllegalArgumentException if the incoming value
	 *   will not be parsed into a numeric value.
	 */
	public static Integer getInteger(Object value)
	{
		Integer result = null;
		if (value == null || value instanceof Integer)
		{
			result = (Integer)value;
		}
		else if (value instanceof Number)
		{
			// Narrowing wraps. Long 3000000000 gives -1294967296 (3000000000 - 4294967296), and
			// Double 3.9 truncates to 3. The string "3.9" is not accepted by Integer.valueOf and
			// throws.
			result = new Integer(((Number)value).intValue());
		}
		else
		{
			try
			{
				result = Integer.valueOf(getTrimmedString(value));
			}
			catch (NumberFormatException ne)
			{
				throw new java.lang.IllegalArgumentException(ne.getMessage());
			}
		}
		return result;
	}

	/**
	 * Although a null object is possibly thrown, this is done
	 * to ensure that a primitive type can not be returned with
	 * a null value.
	 */
	public static long getlong(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getlong cannot return null as primitive type");
		}

		if (value instanceof Number)
		{
			return ((Number)value).longValue();
		}
		return getLong(value).longValue();
	}

	/**
	 * @exception IllegalArgumentException if the incoming value
	 *   will not be parsed into a numeric value.
	 */
	public static Long getLong(Object value)
	{
		Long result = null;
		if (value == null || value instanceof Long)
		{
			result = (Long)value;
		}
		else if (value instanceof Number)
		{
			// A fractional Number truncates toward zero, so Double -2.7 gives -2.
			result = new Long(((Number)value).longValue());
		}
		else
		{
			try
			{
				result = Long.valueOf(getTrimmedString(value));
			}
			catch (NumberFormatException ne)
			{
				throw new java.lang.IllegalArgumentException(ne.getMessage());
			}
		}
		return result;
	}

	/**
	 * Although a null object is possibly thrown, this is done
	 * to ensure that a primitive type can not be returned with
	 * a null value.
	 */
	public static float getfloat(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getfloat cannot return null as primitive type");
		}

		if (value instanceof Number)
		{
			return ((Number)value).floatValue();
		}
		return getFloat(value).floatValue();
	}

	/**
	 * @exception IllegalArgumentException if the incoming value
	 *   will not be parsed into a numeric value.
	 */
	public static Float getFloat(Object value)
	{
		Float result = null;
		if (value == null || value instanceof Float)
		{
			result = (Float)value;
		}
		else if (value instanceof Number)
		{
			// Narrowing a Double outside the float range gives infinity, e.g. 1e40 becomes
			// Float.POSITIVE_INFINITY.
			result = new Float(((Number)value).floatValue());
		}
		else
		{
			String string = getTrimmedString(value);
			try
			{
				result = Float.valueOf(string);
			}
			catch (NumberFormatException ne)
			{
				// Float.valueOf does not accept "INF" or "-INF", so they are mapped here to the
				// shared constants. The match is exact and case-sensitive, so "inf" or "Inf" still
				// throws.
				if (POSITIVE_INFINITY_STRING.equals(string))
				{
					result = FLOAT_POSITIVE_INFINITY;
				}
				else if (NEGATIVE_INFINITY_STRING.equals(string))
				{
					result = FLOAT_NEGATIVE_INFINITY;
				}
				else if (NOTANUMBER_STRING.equals(string))
				{
					result = FLOAT_NAN;
				}
				else
				{
					throw new java.lang.IllegalArgumentException(ne.getMessage());
				}
			}
		}
		return result;
	}

	public static double getdouble(Object value)
	{
		if (value == null)
		{
			throw new java.lang.IllegalArgumentException("getdouble cannot return null as primitive type");
		}

		if (value instanceof Number)
		{
			return ((Number)value).doubleValue();
		}
		return getDouble(value).doubleValue();
	}

	/**
	 * @exception IllegalArgumentException if the incoming value
	 *   will not be parsed into a decimal value.
	 */
	public static Double getDouble(Object value)
	{
		Double result = null;
		if (value == null || value instanceof Double)
		{
			result = (Double)value;
		}
		else if (value instanceof Number)
		{
			result = new Double(((Number)value).doubleValue());
		}
		else
		{
			String string = getTrimmedString(value);
			try
			{
				result = Double.valueOf(string);
			}
			catch (NumberFormatException ne)
			{
				// Same special-string handling as getFloat, returning the shared Double constants.
				if (POSITIVE_INFINITY_STRING.equals(string))
				{
					result = DOUBLE_POSITIVE_INFINITY;
				}
				else if (NEGATIVE_INFINITY_STRING.equals(string))
				{
					result = DOUBLE_NEGATIVE_INFINITY;
				}
				else if (NOTANUMBER_STRING.equals(string))
				{
					result = DOUBLE_NAN;
				}
				else
				{
					throw new java.lang.IllegalArgumentException(ne.getMessage());
				}
			}
		}
		return result;
	}

	public static BigDecimal getBigDecimal(Object value)
	{
		BigDecimal result = null;
		if (value == null || value instanceof BigDecimal)
		{
			result = (BigDecimal)value;
		}
		else
		{
			// The value's text is used without trimming. Double 0.1 prints as "0.1", so the result
			// is exactly 0.1 rather than the binary expansion. Text such as " 1" or "NaN" throws
			// NumberFormatException, which is a subclass of IllegalArgumentException.
			result = new BigDecimal(String.valueOf(value));
		}
		return result;
	}

	public static BigInteger getBigInteger(Object value)
	{
		BigInteger result = null;
		if (value == null || value instanceof BigInteger)
		{
			result = (BigInteger)value;
		}
		else
		{
			// Only integral text converts. Double 1.0 prints as "1.0", which BigInteger rejects
			// with NumberFormatException.
			result = new BigInteger(String.valueOf(value));
		}
		return result;
	}

	/**
	 * Returns the <u>String</u> representation of the specified value.
	 * This is equivalent to the return of <code>toString()</code>,
	 * unless the value is <code>null</code> in which case <code>null</code>
	 * will be returned.
	 */
	public static String getString(Object value)
	{
		String strValue = null;
		if (value != null)
		{
			strValue = value.toString();
		}
		return strValue;
	}

	// static utilities

	public final static boolean isPrimitiveObject(Object obj)
	{
		return obj != null && isPrimitiveObjectClass(obj.getClass().getName());
	}

	public final static boolean isPrimitiveObjectClass(Class cls)
	{
		return cls != null && isPrimitiveObjectClass(cls.getName());
	}

	public final static boolean isPrimitiveObjectClass(String cls)
	{
		// Matching is by exact class name. String counts as primitive here, while names such as
		// "int" are not in the set, so int.class and primitive arrays return false.
		return cls != null && primitiveClasses.contains(cls);
	}

	/**
	 * Returns the name of an enumeration value specified by the object.
	 * The value is compared with all public static fields defined in the
	 * object's class until the first equal one is found. If no public
	 * static members are equal, a null value is returned.
	 */
	public final static String getEnumeratedName(Object value)
	{
		return (value == null) ? null : getEnumeratedName(value.getClass(), value);
	}

	public final static String getEnumeratedName(Class cls, Object value)
	{
		String result = null;
		if (cls != null && value != null)
		{
			// Only fields declared in cls itself are searched; inherited constants are not seen.
			Field[] fields = cls.getDeclaredFields();
			int len = (fields == null) ? 0 : fields.length;

			Object fieldValue;
			Class valueCls = value.getClass();
			for (int i = 0; i < len; i++)
			{
				Field field = fields[i];
				int modifier = field.getModifiers();
				if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier))
				{
					// A field that cannot be read is skipped and the search continues.
					try
					{
						fieldValue = field.get(null);
						// The runtime class must match exactly, so Integer 1 does not match a Long
						// 1 constant. The first match in getDeclaredFields order wins.
						if (fieldValue != null && valueCls == fieldValue.getClass() && (value == fieldValue || value.equals(fieldValue)))
						{
							result = field.getName();
							break;
						}
					}
					catch (IllegalArgumentException iaEx)
					{
					}
					catch (IllegalAccessException ex)
					{
					}
				}
			}
		}
		return result;
	}

	public final static Object getEnumeratedValue(String name, Class cls)
	{
		Object result = null;
		if (cls != null && name != null)
		{
			Field[] fields = cls.getDeclaredFields();
			int len = (fields == null) ? 0 : fields.length;

			Field field;
			int modifiers;
			for (int i = 0; i < len; i++)
			{
				field = fields[i];
				// Field names are matched case-sensitively.
				if (name.equals(field.getName()))
				{
					modifiers = field.getModifiers();
					if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
					{
						try
						{
							// A field whose value is null gives the same null result as a name
							// that is not found.
							result = field.get(null);
							break;
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
		}
		return result;
	}

	private final static String EMPTY_STRING_ARRAY[] = new String[0];

	/**
	 * Use reflection to retreive the names of all public, static, final
	 * fields. Use this method to get the names of enumeration values.
	 */
	public final static String[] getEnumerationNames(Class cls)
	{
		// The type filter defaults to cls, so only constants declared with exactly the class's own
		// type are listed.
		return getEnumerationNames(cls, cls);
	}

	/**
	 * Use reflection to retreive the names of all public, static, final
	 * fields with a type of <code>type</code> (any type if null). Use this
	 * method to get the names of enumeration values.
	 */
	public final static String[] getEnumerationNames(Class cls, Class type)
	{
		String[] result;
		if (cls == null)
		{
			// Returning the shared empty array is harmless because a zero-length array has no
			// elements to change.
			result = EMPTY_STRING_ARRAY;
		}
		else
		{
			Field[] fields = cls.getDeclaredFields();
			if (fields == null || fields.length == 0)
			{
				result = EMPTY_STRING_ARRAY;
			}
			else
			{
				List list = new ArrayList(fields.length);
				Field field;
				int mods;
				for (int i = 0; i < fields.length; i++)
				{
					field = fields[i];
					mods = field.getModifiers();
					if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && Modifier.isFinal(mods))
					{
						// Types are compared by identity, so a constant declared as a subclass or
						// interface of type is left out. A null type accepts every public static
						// final field.
						if (type == null || type == field.getType())
						{
							list.add(field.getName());
						}
					}
				}
				result = (String[])list.toArray(new String[list.size()]);
			}
		}
		return result;
	}

	/**
	 * Returns a trimmed <u>String</u> representation of the input value.
	 */
	private final static String getTrimmedString(Object value)
	{
		String string = getString(value);
		// A null value stays null. The callers here only pass non-null values, so the trimmed
		// result can be parsed directly.
		return (string == null) ? null : string.trim();
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// Rethrowing as an Error means a failed load during static initialization surfaces as
			// ExceptionInInitializerError, and later uses of TypeUtils then fail with
			// NoClassDefFoundError.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
