package com.obbetec.jazz.wizard;

import java.util.Properties;

/**
 * The properties shared by the steps of one wizard. The wizard frame sets defaults; the steps
 * read them with getProperty and may set their own values with setProperty, which hide the
 * defaults for the later steps.
 */
public class WizardContext extends Properties
{
	public WizardContext()
	{
		super(new Properties());
	}
	
	
	public void setDefault(String key, String value)
	{
		defaults.setProperty(key, value);
	}
}
