package com.jalmedex.debug;

/**
 *  A named debug level, kept by DebugControl. A flag is active when its
 *  level is above zero; it is explicit when its level was set by an entry
 *  in debug.properties or by a control call, which shields it from the
 *  debug filters.
 */
public class DebugFlag
{
	private final String name;
	private int debugLevel;
	private boolean explicit;

	public DebugFlag(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	public void setDebugLevel(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}

	public boolean isActive()
	{
		return debugLevel > 0;
	}

	public boolean isExplicit()
	{
		return explicit;
	}

	public void setExplicit(boolean explicit)
	{
		this.explicit = explicit;
	}

	public String toString()
	{
		return "DebugFlag[" + name + "=" + debugLevel + (explicit ? ",explicit" : "") + "]";
	}
}
