package com.obbetec.config;

import java.awt.Color;
import java.util.Date;

/**
 * Typed access to config values by key path. Each getter family has three forms. The defVal form
 * returns the default when the key is missing. The single-argument form returns null, or 0 and
 * false for the integer and boolean forms. The quiet form suppresses warnings. UserPreferences
 * writes the values these getters read. Integers and booleans are stored as decimal text and
 * "true" or "false". Dates are stored in yyyyMMdd form. Colors are stored through setColor as the
 * integer from Color.getRGB(), which includes alpha in the top byte, so opaque red (255,0,0) is
 * stored as -65536.
 */
public interface ConfigValue 
{
	/** 
	* Get value from config data associated with key given by keyPath and return it as a {@link String} 
	* If data is not found, return a default value as given by defVal 
	*/
	String getString(String keyPath, String defVal );
	
	/**
	* Get value from config data associated with key given by keyPath and return it as a {@link String} 
	* If data is not found, return <var>null</var> 
	*/
	String getString(String keyPath );
	
	/**
	* Get value from config data associated with key given by keyPath and return it as a {@link String} 
	* @param quiet if true, suppress any errors and just return the empty string  
	*/
	String getString(String keyPath, boolean quiet );
	
	/**
	* Get an array of {@link String} values from config data for a sequence of subkeys as given by keyPath
	*/
	String[] getStringList(String keyPath);
	
	/**
	* Get an array of {@link String} values from config data for a sequence of subkeys as given by key
	* @param quiet if true, suppress any errors and just return the empty string  
	*/
	String[] getStringList(String keyPath, boolean quiet);

	/**
	* Get value from config data associated with key given by keyPath and return it as a {@link int} 
	* If data is not found, return a default value as given by defVal 
	*/
	int getInteger(String keyPath, int defVal );
	
	/**
	* Get value from config data associated with key given by keyPath 
	* and return it as an {@link Integer}, or 0 if it could not be found or was unparseable
	*/
	Integer getInteger(String keyPath);
	
	/**
	* Get value from config data associated with key given by keyPath and return it as an {@link Integer} 
	* @param quiet if true, suppress any errors and just return the value <code>0</code>
	*/
	Integer getInteger(String keyPath, boolean quiet);

	/**
	* Get integer data from config data associated with key given by keyPath and return it as a boolean,
	* false if it could not be found or was unparseable
	*/
	boolean getBoolean(String keyPath, boolean defVal );
	
	/**
	* Get value from config data associated with key given by keyPath and return it as a boolean,
	* false if it could not be found or was unparseable
	*/
	Boolean getBoolean(String keyPath);

	/**
	* Get day date value from config data associated with key given by keyPath and return it as a {@link Date} object
	* @return the date parsed from the value, a default date as given by defDate or null if nothing returned 
	*/
	Date getDate(String keyPath, Date defDate);
	
	/**
	* Get date value from config data associated with key given by keyPath and return it as a {@link Date} object
	* @return the date parsed from the value, or <var>null</var> if nothing returned 
	*/
	Date getDate(String keyPath);
	
	/**
	* Get date value from config data associated with key given by keyPath and return it as a {@link Date} object
	* @param quiet pass as true to suppress any warnings
	* @return the date parsed from the value, or <var>null</var> if nothing returned 
	*/
	Date getDate(String keyPath, boolean quiet);

	/**
	* Get colour of from tconfig data as integer associated with key given by keyPath and return it as a {@link Color} object
	* @return the new Color object with given defaults, or <var>null</var> if nothing returned 
	*/
	Color getColor(String keyPath, Color defColor );
	
	/**
	* Get color of from tconfig data associated with key given by keyPath and return it as an {@link Color} object
	* @return the new Color object, or <var>null</var> if nothing returned 
	*/
	Color getColor(String keyPath);
	
	/**
	* Get color of from tconfig data associated with key given by keyPath and return it as an {@link Color} object
	* @param quiet pass as true to suppress any warnings 
	* @return the new Color object, or <var>null</var> if nothing returned 
	*/
	Color getColor(String keyPath, boolean quiet);
}
