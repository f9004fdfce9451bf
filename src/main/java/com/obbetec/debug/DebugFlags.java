package com.obbetec.debug;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;

/*------------------------------------------------------------------------------------------
CLASS:			DebugFlags
				
@see			com.jalmedex.debug.DebugFlag
				
USE:			Looks up named debug flags, falling back to a default value.
------------------------------------------------------------------------------------------*/

public class DebugFlags
{
	/**
	 * Only static lookups, so no instances.
	 */
	private DebugFlags()
	{
	}
	
	
	/**
	 * Get the value of the named debug flag, if it is explicitly set; defaults
	 * to false otherwise.
	 */
	public static boolean getDebug(String flagName)
	{
		return getDebug(flagName, false);
	}
	
	
	/**
	 * Get the value of the named debug flag, if it is explicitly set; defaults
	 * to the supplied boolean value otherwise.
	 */
	public static boolean getDebug(String flagName, boolean defaultValue)
	{
		DebugFlag flag = DebugControl.getDebugFlag(flagName);
		
		// An explicitly set flag wins even when it is off; only an unset flag falls back to the
		// default.
		if (flag.isExplicit())
		{
			return flag.isActive();
		}
		else
		{
			return defaultValue;
		}
	}
}
