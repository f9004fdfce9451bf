/*
 * Resets an object for reuse by reflection. It walks its class and each superclass, and sets every
 * non-final field, static ones included, to its type's default value.
 */
package com.jalmedex.system.framework.pool;

import com.jalmedex.logger.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Utilities for resetting the fields of pooled objects.
 */
public class ObjectPoolUtils
{
	/**
	 * One boxed zero serves int and long fields, because Field.set widens an Integer to either.
	 */
	private static final Integer ZERO = new Integer(0);

    /** Clear out the storage for an object */
    public static Object scrubObject (Object obj)
    {
    	Field f =  null;
		Log.debug( "Scrubbing object " + obj);
		try
    	{
	    	Class c = obj.getClass ();
	    	// Walking up to Object also clears inherited and private fields of superclasses.
	    	for (; c != null; c = c.getSuperclass())
			{
	    		Field [] fields = c.getDeclaredFields ();
	    		for (int i = 0; i < fields.length; i++)
	    		{
	    			// The current field is kept outside the loop so the failure message can name
	    			// it.
	    			f = fields [i];
	    			resetField (f, obj);
	    		}
			}
			Log.debug( "Cleaned object " + obj);
			return obj;
    	}
        catch (Throwable e)
        {
			// On any failure the object may be left partly cleared, and null is returned instead
			// of it.
			Log.exception (e, "cleaning field " + f + " of object " + obj, true);
        }
		return null;
   }

    /** Reset a non-final field of the object to its default value */
    public static void resetField (Field f, Object obj)
    		throws IllegalAccessException
    {
    	// Needed so private and protected fields can be written.
    	f.setAccessible (true);
		int fieldModifiers = f.getModifiers ();
		// Final fields are skipped.
		if (! Modifier.isFinal (fieldModifiers))
		{
			Class fieldType = f.getType ();
			if (fieldType.isPrimitive ())
			{
				// Each other primitive gets a boxed zero of its own type, since Field.set will not
				// narrow, for example an Integer into a byte.
				if (fieldType == boolean.class)
					f.set (obj, Boolean.FALSE);
				else if (fieldType == float.class)
					f.set (obj, new java.lang.Float (0.0));
				else if (fieldType == double.class)
					f.set (obj, new java.lang.Double (0.0));
				else if (fieldType == short.class)
					f.set (obj, new java.lang.Short ((short) 0));
				else if (fieldType == byte.class)
					f.set (obj, new java.lang.Byte ((byte) 0));
				else if (fieldType == char.class)
					f.set (obj, new java.lang.Character ((char) 0));
				else
					f.set (obj, ZERO);
			}
			else
			{
				// Reference fields, arrays included, are set to null.
				f.set (obj, null);
			}
		}
	}
}
