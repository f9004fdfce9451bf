package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 *	Provides information and tools for "Holder" classes
 *	in the context of Stub objects.  A Holder is an IDL *out* or 
 *	*inout* object that is implemented as a static Java class with
 *	a "value" member object.
 */
public class CorbaStubHolder
{
//------------------------------------------------------------------- Class Static Fields
	private static final String MODULE = "common.corbastubs.CorbaStubHolder";
	
	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
	private static final Logger logger = LogControl.getLogger(MODULE);
	
	private static final String VALUE_FIELD = "value";
	private static final String TYPE_METHOD = "_type";
	private static final String HOLDER_SUFFIX = "Holder";

	/**
	 *	Map of type names, holders that are not simply the type name plus "Holder".
	 *	Keys are the fully qualified type names.  Values are the fully qualified 
	 *	Holder class names.
	 */
	private static Map corbaHolders;

//------------------------------------------------------------------- Class Initializer
	static {
		/* Establish map of known non-regular holder names */
		corbaHolders = new HashMap();

		// This table lists only types whose Holder name is not the type name plus "Holder". Array
		// keys use a "[]" suffix, so "java.lang.Integer[]" is looked up as that literal string.
		corbaHolders.put("org.omg.CORBA.Any","org.omg.CORBA.AnyHolder");
		corbaHolders.put("org.omg.CORBA.Any[]","org.omg.CORBA.AnySeqHolder");
		
		corbaHolders.put("java.lang.Boolean","org.omg.CORBA.BooleanHolder");
		corbaHolders.put("java.lang.Boolean[]","org.omg.CORBA.BooleanSeqHolder");
		
		corbaHolders.put("java.lang.Byte", "org.omg.CORBA.ByteHolder");
		corbaHolders.put("java.lang.Byte[]", "org.omg.CORBA.OctetSeqHolder");
		
		corbaHolders.put("java.lang.Float","org.omg.CORBA.FloatHolder");
		corbaHolders.put("java.lang.Float[]","org.omg.CORBA.FloatSeqHolder");
		
		corbaHolders.put("java.lang.Character","org.omg.CORBA.CharHolder");
		corbaHolders.put("java.lang.Character[]","org.omg.CORBA.WCharSeqHolder");
		
		corbaHolders.put("java.lang.Double","org.omg.CORBA.DoubleHolder");
		corbaHolders.put("java.lang.Double[]","org.omg.CORBA.DoubleSeqHolder");
		
		corbaHolders.put("java.lang.Short","org.omg.CORBA.ShortHolder");
		corbaHolders.put("java.lang.Short[]","org.omg.CORBA.ShortSeqHolder");

		corbaHolders.put("java.lang.Integer","org.omg.CORBA.IntHolder");
		// IDL long is 32-bit, so Java Integer arrays map to the Long sequence holder and Java Long
		// arrays to the LongLong one.
		corbaHolders.put("java.lang.Integer[]","org.omg.CORBA.LongSeqHolder");

		corbaHolders.put("java.lang.Long","org.omg.CORBA.LongHolder");
		corbaHolders.put("java.lang.Long[]","org.omg.CORBA.LongLongSeqHolder");

		corbaHolders.put("java.lang.String","org.omg.CORBA.StringHolder");
		
		corbaHolders.put("org.omg.CORBA.Object", "org.omg.CORBA.ObjectHolder");
		corbaHolders.put("org.omg.CORBA.TypeCode", "org.omg.CORBA.TypeCodeHolder");
		corbaHolders.put("org.omg.CORBA.Principal", "org.omg.CORBA.PrincipalHolder");

		corbaHolders.put("org.omg.CORBA.ServiceInformation", "org.omg.CORBA.ServiceInformationHolder");
		corbaHolders.put("java.io.Serializable", "org.omg.CORBA.ValueBaseHolder");
	}

//------------------------------------------------------------------- Public Methods
	/**
	 *	Create a Holder instance for a type using empty Holder constructor,
	 *	no initialization.
	 *	@param type classname of the IDL type (stub name)
	 *	@param loader ClassLoader
	 *	@return a new Holder instance
	 */
	public static Object createHolder(String type, ClassLoader loader) throws CorbaStubException
	{
		return(createHolder(type,loader,null));
	}
	
	/**
	 *	Create a Holder instance for a type and sets the initial value
	 *	@param type classname of the IDL type (stub name)
	 *	@param loader ClassLoader
	 *	@param value value to initialize Holder
	 */
	public static Object createHolder(String type, ClassLoader loader, Object value) throws CorbaStubException
	{
		Class classType = null;
		try
		{
			// The type name is converted to a Holder class name before loading, so "a.Foo" loads
			// "a.FooHolder".
			classType = loader.loadClass(CorbaStubHolder.stubToClassName(type));
		}
		catch(ClassNotFoundException cnfe)
		{
			// The exception carries no message of its own; the ClassNotFoundException is passed as
			// the cause.
			throw new CorbaStubException(null,cnfe);
		}
		return createHolder(classType,value);
	}
	
	/**
	 *	Create a Holder instance for a type and sets the initial value
	 *	@param type holder class type
	 *	@param value value to initialize Holder
	 */
	public static Object createHolder(Class type, Object value) throws CorbaStubException
	{
		Object holder = CorbaStubBaseImpl.getJavaObject(type);
		// A null value leaves the "value" field as the Holder's constructor left it, so null can
		// never be used to clear a holder.
		if ( value != null )
		{
			if ( DEBUG.getDebugLevel() > 8 )
				logger.debug("setting "+value+" in holder object "+holder);
			setValue(holder,value);
		}
		else
			if ( DEBUG.getDebugLevel() > 8 )
				logger.debug("not setting value in holder object "+holder+" object because value was null");

		return holder;
	}

	/**
	 *	Is the object a Holder object?
	 */
	public static boolean isHolder(Object holder)
	{
		// The decision rests on the class name alone, not on whether a "value" field exists. A
		// null holder throws NullPointerException.
		return isHolder(holder.getClass().getName());
	}
	
	/**
	 *	Is the Class a Holder class?
	 */
	public static boolean isHolder(Class holder)
	{
		return isHolder(holder.getName());
	}
	
	/**
	 *	Is the Class name a Holder Class name?
	 */
	public static boolean isHolder(String holder)
	{
		return CorbaStubBaseImpl.isAdditionalName(holder,HOLDER_SUFFIX);
	}
	
	/**
	 *	Get the type of the "value" field
	 */
	public static Class getValueType(Class holder) throws CorbaStubException
	{
		Class fieldType = null;
		try
		{
			// getDeclaredField sees only fields declared by this exact class, so a "value" field
			// inherited from a superclass is reported as missing.
			Field valueField = holder.getDeclaredField(VALUE_FIELD);
			fieldType = valueField.getType();
		}
		catch(NoSuchFieldException nsfe)
		{
			throw new CorbaStubException(null,nsfe);
		}
		return fieldType;
	}

	/**
	 *	Get the current value of a Holder instance
	 */
	public static Object getValue(Object holder) throws CorbaStubException
	{
		Object value = null;
		try
		{
			Field valueField = holder.getClass().getDeclaredField(VALUE_FIELD);
			// A primitive "value" field comes back boxed; for example, an int field is returned as
			// an Integer.
			value = valueField.get(holder);
		}
		catch(NoSuchFieldException nsfe)
		{
			throw new CorbaStubException(null,nsfe);
		}
		catch(IllegalAccessException iae)
		{
			throw new CorbaStubException(null,iae);
		}
		return value;
	}
	
	/**
	 *	Set the value of an instance of a Holder object
	 */
	public static void setValue(Object holder, Object value) throws CorbaStubException
	{
		try
		{
			Field valueField = holder.getClass().getDeclaredField(VALUE_FIELD);
			// A wrapper is unboxed for a primitive field. A null or wrongly typed value raises
			// IllegalArgumentException, which is not converted here.
			valueField.set(holder,value);
		}
		catch(NoSuchFieldException nsfe)
		{
			throw new CorbaStubException(null,nsfe);
		}
		catch(IllegalAccessException iae)
		{
			throw new CorbaStubException(null,iae);
		}
	}

	/**
	 *	Converts the stub class name into the Holder class name
	 *	either by mapping with table or adding suffix "Holder".
	 */
	protected static String stubToClassName(String stubName)
	{
		String holder = stubName;
			
		// Names that already count as Holder names pass through unchanged, so applying this twice
		// gives the same result.
		if ( ! isHolder(holder) )
		{
			// A table entry takes precedence over the suffix rule, so "java.lang.Integer" maps to
			// "org.omg.CORBA.IntHolder" and not "java.lang.IntegerHolder".
			holder = (String)corbaHolders.get(stubName);
			if ( holder == null )
				holder = stubName+HOLDER_SUFFIX;
		}
		return holder;
	}


//------------------------------------------------------------------- MAIN
	public static void main(String args[])
	{
		try
		{
			if ( args.length == 0 )
				args = new String[]{
					"org.omg.CORBA.StringHolder",
					"a.b.c._notaHolder",
					"a._isAHolderHolder"
				};
			for ( int i = 0 ; i < args.length ; i++ )
				System.out.println(args[i]+" isHolder? "+isHolder(args[i]));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}

}
