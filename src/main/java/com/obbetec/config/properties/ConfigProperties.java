package com.obbetec.config.properties;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.config.BaseConfigHandler;
import com.obbetec.config.ConfigFileFinder;
import com.obbetec.config.ConfigValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/*------------------------------------------------------------------------------------------
 * classname:	ConfigProperties
 *				
 * @see				java.util.Properties
 * @see				com.obbetec.config.ConfigValue
 * @see				com.obbetec.config.BaseConfigHandler
 * 
 * use:				Reads configuration data from a Java Properties object.
------------------------------------------------------------------------------------------*/

public class ConfigProperties extends BaseConfigHandler implements ConfigValue
{
	/**
	 * Missing keys are reported through this logger unless the caller asks for quiet lookup.
	 */
	private static final Logger logger = LogControl.getLogger("ConfigReader");
	
	private Properties props;
	
	/** construct a ConfigValue instance from a Properties object. */
	public ConfigProperties(Properties props)
	{
		super();
		this.props = props;
	}
	
	/** construct a ConfigValue instance directly from a properties file */
	public ConfigProperties(String filename) throws IOException
	{
		props = ConfigFileFinder.loadProperties(filename);
	}
	
	
	/**
	 * Returns the value with surrounding whitespace trimmed, or null when the key is absent; quiet
	 * only suppresses the warning.
	 */
	public String getString(String keyName, boolean quiet)
	{
		String value =  props.getProperty(mapKeyName(keyName));
		
		if (value != null)
		{
			return value.trim();
		}
		else
			if (!quiet)
			{
				logger.warning("No config data found for key=[" + keyName + "]");
			}
		
		return null;
	}

	/**
	 * Reads keyName.0, keyName.1, ... and stops at the first missing index after 0. For example,
	 * a.1, a.2, a.4 yields the a.1 and a.2 values, and a.4 is never reached.
	 */
	public String[] getStringList(String keyName, boolean quiet)
	{
		ArrayList values = new ArrayList();
		
		boolean done = false;
		int index = 0;
		
		
		while (!done)
		{
			// Each probe is quiet, so a missing index never warns on its own; the single warning
			// comes below.
			String value = getString(keyName + "." + String.valueOf(index), true);
			if (value == null)
			{
				// a missing first entry does not end the list;
				// the next index is still tried
				if (index != 0)
				{
					done = true;
					
					// we're done - no more stringlist values
					if (!quiet && values.size() == 0)
					{
						logger.warning("No config data found for key=[" + keyName + "]");
					}
					
					break;
				}
			}
			else
			{
				values.add(value);
			}
			
			index++;
		}
		
		String ary[] = new String[values.size()];
		values.toArray(ary);
		return ary;
	}

	
	/**
	 * Lets callers use slash paths: "db/host" is looked up as "db.host".
	 */
	protected String mapKeyName(String keyName)
	{
		// replace all /'s with .'s;
		return keyName.replace('/','.');
	}
}
