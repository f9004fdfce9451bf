package com.jalmedex.debug;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  This class (autonomous, with no initializer)
 *  maintains a collection of DebugFlag instances
 *  by name.  As with Loggers, DebugFlags could have
 *  a tree of names (a is the parent of a.b) such
 *  that a debug level for "a" does not necessarily
 *  'inherit' the requested level of "a.b".
 *
 *  Initialization happens when the first request
 *  to get a DebugFlag by name is received.
 *
 *  The main purpose of initialization is to load a
 *  file of DebugFlag names with a value of "true" or
 *  other value that parses to a debug level of "9".
 */
public final class DebugControl
{
	public static final String DEBUG_FILTER_KEY = "debugFilter";

	static Logger logger;

	/**
	 *  Collection of all the DebugFlag instances (by name)
	 */
	private static final HashMap debugFlags = new HashMap();
	
	/**
	 *  Boolean flag, if false we have not initialized,
	 *  loading property values, logging a default
	 *  message etc.
	 */
	private static boolean initialized = false;
	
	/**
	 *	Value of debug level for new flags.
	 *	When a debug flag is created, this is the
	 *	value it gets, or 0, unless changed by
	 *	setAllDebugLevels() call.
	 */
	private static int defaultDebugLevel = 0;
	private static boolean defaultInForce = false;


	/**
	 *	List of DebugFilter instances.
	 *	These filters are used any time a flag is
	 *	created by getDebugFlag() unless the flag
	 *	was explicitly turned on or off by a table
	 *	entry in the debug.properties file.
	 */
	private static final List filterList = new LinkedList();
	
	/** Private constructor to prevent instances */
    private DebugControl()
    {
    }

	/**
	 *  Get the named DebugFlag instance
	 *  If not already defined, it is created and
	 *  the filters are applied to it unless it
	 *  was set explicitly.
	 *
	 *  @return the DebugFlag with the given name
	 */
	public static synchronized DebugFlag getDebugFlag(String name)
	{
		// Lazy init here runs under the class lock. setDebugLevel, setAllDebugLevels and init
		// itself take the same lock.
		if (!initialized) init();
		DebugFlag flag = (DebugFlag)debugFlags.get(name);
		if (flag == null)
		{
			flag = createDebugFlag(name);
			
			// initialize if desired by expressions in resources
			if (!flag.isExplicit()) applyFilters(flag);
		}
		if (logger.isDebugEnabled()) logger.debug("getDebugFlag("+name+") returning "+flag);
		return flag;
	}
	
	/**
	 *  Set the named DebugFlag instance, throws error if already defined.
	 */
	public static synchronized void setDebugFlag(String name, DebugFlag flag)
	{
		if (!initialized) init();
		DebugFlag oldFlag = (DebugFlag)debugFlags.get(name);
		// A name can be registered only once. createDebugFlag relies on this and throws for an
		// existing name.
		if (oldFlag == null)
			debugFlags.put(name,flag);
		else throw new IllegalArgumentException("Debug flag "+name+" already set up");
	}


	/**
	 *  Set the debug level of the named flag.
	 *  If the flag is not already defined, it is created.
	 */
	public static synchronized void setDebugLevel(String name, int level)
	{
		if (!initialized) init();
		DebugFlag flag = (DebugFlag)debugFlags.get(name);
		if (flag == null)
			flag = createDebugFlag(name);
		flag.setDebugLevel(level);
	}
	
	/**
	 *  Set the debug level of ALL named flags.
	 *  Also sets the "default" debug level for
	 *  all flags to include new ones created.
	 */
	public static synchronized void setAllDebugLevels(int level)
	{
		if (!initialized) init();
		// The new default applies to flags created later through createDebugFlag.
		defaultDebugLevel = level;
		defaultInForce = true;
		Iterator e = debugFlags.entrySet().iterator();
		while (e.hasNext())
		{
			DebugFlag flag = (DebugFlag)((Map.Entry)e.next()).getValue();
			// Explicit flags from the properties file are overwritten too.
			flag.setDebugLevel(level);
		}
	}
	
	/**
	 *  Initialization from debug.properties
	 */
	public static synchronized void init()
	{
		if (!initialized)
		{
			// This is set before loading because parsing reaches setDebugFlag, which would
			// otherwise call init again recursively.
			initialized = true;
			// The logger must exist before loadDebugFlags, because the parse routines log through
			// it.
			logger = LogControl.getLogger(debugControlClass != null ? debugControlClass : (debugControlClass = classForName("com.jalmedex.debug.DebugControl")));
	
			//logger is used for debugging purposes in the parsing routines during load
			loadDebugFlags("debug.properties");
		}
	}
	
	/**
	 *	Load a debug properties file found in the default search path.
	 */
	static void loadDebugFlags(String propertiesFilename)
	{
		// read in properties file if possible
		Properties debugProps = null;
		try
		{
			debugProps = DebugControl.readProperties(propertiesFilename);
			parseDebugFlags(debugProps);
		}
		catch(FileNotFoundException fnfe)
		{
			// okay
		}
		catch(IOException ioe)
		{
			logger.error("loading debug properties",ioe);
		}
	}
	
	/**
	 *	Parses a Properties instance to set contents as debug flags.
	 */
	static void parseDebugFlags(Properties debugProps)
	{
		if (logger.isDebugEnabled()) logger.debug("Parsing debug flags: "+debugProps);
		Enumeration e = debugProps.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = debugProps.getProperty(key);
			// The filter key is matched case-insensitively. Its value is a comma-separated filter
			// list, not a flag level.
			if (DEBUG_FILTER_KEY.equalsIgnoreCase(key))
			{
				if (logger.isDebugEnabled()) logger.debug("found filter list to add: "+value);
				addFilterList(value);
				continue;
			}

			// check for valid value
			int debugLevel = parseDebugLevel(key,value);

			// now turn on
			DebugFlag flag = DebugControl.createDebugFlag(key);
			flag.setDebugLevel(debugLevel);
			// Marking the flag explicit shields it from all filters applied later.
			flag.setExplicit(true);
			if (logger.isDebugEnabled()) logger.debug("Initialized "+flag+" with debugLevel="+debugLevel);
		}

	}
	
	/**
	 *	Simply verifies that a valid value for debugging level is indicated
	 *	and returns that level as integer:
	 *	["false","off","no","none" should be level 0] and
	 *	["true","yes","on","all" should be level 9] and
	 *	["0","1",... should be that level] and
	 *	all others should be level 0.
	 *	@param debugLevelValue is String from properties
	 */
	public static int parseDebugLevel(String key, String debugLevelValue)
	{
		if (logger.isDebugEnabled()) 
			logger.debug("debug flag data: key=["+key+"] value=["+debugLevelValue+"]");
		// One trailing ";" is removed, so "true;" gives level 9.
		String value = debugLevelValue.trim();
		
		// check for other legitimate syntax to make users happy
		//	for example:
		// common.framework.xmgr.WFXMLElement=true;
		if (value.endsWith(";")) value = value.substring(0,value.length()-1); 
		
		int debugLevel = 0;
		if ("TRUE".equalsIgnoreCase(value) ||
			"ON".equalsIgnoreCase(value) ||
			"YES".equalsIgnoreCase(value) ||
			"ALL".equalsIgnoreCase(value))
		{
			debugLevel = 9;
		}
		else if ("FALSE".equalsIgnoreCase(value) ||
			"OFF".equalsIgnoreCase(value) ||
			"NO".equalsIgnoreCase(value) ||
			"NONE".equalsIgnoreCase(value))
		{
			debugLevel = 0;
		}
		else try
		{
			// Numeric levels are not range-checked, so "-1" gives -1 and "15" gives 15.
			// Unparseable text such as "maybe" gives 0 with a warning.
			debugLevel = Integer.parseInt(value);
		}
		catch(NumberFormatException nfe)
		{
			logger.warning("Parsing debug level value : ["+key+"]=["+value+"] - "+nfe);
			debugLevel = 0;
		}
		return debugLevel;
	}
	
	/**
	 *  Read in the entire contents of properties file named, returns
	 *  a Properties object; throws FileNotFoundException if the file
	 *  is not present, or returns empty Properties if access is denied.
	 */
	static Properties readProperties(final String filename)
		throws java.io.IOException
	{
		Object result = null;
		try
		{
			// The read runs with this class's permissions, so it still works when a security
			// manager restricts the callers.
			result = AccessController.doPrivileged(
				new PrivilegedExceptionAction()
				{ public Object run() throws IOException {return _readProperties(filename);}});
		}
		catch(PrivilegedActionException pae)
		{
			// run() can throw only IOException as a checked exception, so this cast holds.
			throw (IOException)pae.getException();
		}
		catch(SecurityException se)
		{
			logger.error("cannot read debug properties - ignoring",se);
			// When access is denied, empty Properties are returned and all flags keep their
			// defaults.
			result = new Properties();
		}
		return (Properties)result;
	}
	static Properties _readProperties(String filename)
		throws java.io.IOException
	{
		File file = findFile(filename); 
		if (file == null) 
			throw new FileNotFoundException("Cannot find properties file: "+filename);
			
		// found file, open for read
		Properties props = null;
		FileInputStream fis = null;
		try
		{
			props = new Properties();
			fis = new FileInputStream(file);
			props.load(fis);
			// A failure while logging must not abort the load; the message goes to stderr instead.
			try {
				if (logger.isDebugEnabled())
					logger.debug("Read debug values from "+file.getAbsolutePath());
			}
			catch (Throwable error) {
				System.err.println(
					"Error during logging: "
						+ " message="
						+ "Read debug values from "+file.getAbsolutePath());
			}
		}
		finally
		{
			// The stream is closed even if load fails. A close failure is only logged.
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch(Exception exc)
				{
					logger.warning("closing input file"+file.getAbsolutePath(),exc);
				}
			}
		}
		return props;
	}


	/**
	 *  Search from the current location for the specified properties file.
	 *  Location sequence is this:
	 *     ".", "conf", "config" and "etc"
	 */
	private static final File propSearch[] = { new File("."),new File("conf"),new File("config"),new File("etc")};
	/**
	 * The search is relative to the working directory, in the order ".", "conf", "config", "etc",
	 * and the first file that exists wins. For example, ./debug.properties is chosen over
	 * conf/debug.properties.
	 */
	static File findFile(String filename) throws java.io.IOException
	{
		SecurityException sec = null;
		for (int i=0; i < propSearch.length; i++)
		{
			File f = new File(propSearch[i],filename);
			try
			{
				if (f.exists()) return f;
			}
			// can't access that file, fail later if not otherwise found
			catch(SecurityException e)
			{
				// Only the first SecurityException is kept, and it is thrown only if no directory
				// yields the file.
				if (sec == null) sec = e;
			}
		}
		if (sec == null) return null;
		throw sec;
	}

	/**
	 *  Creates a new instance of DebugFlag with the specified name,
	 *  registers it (failing if one is already defined) and sets
	 *  it to the default debug level.
	 */
	static DebugFlag createDebugFlag(String name)
	{
		DebugFlag flag = new DebugFlag(name);
		// The flag is registered before its level is set, so a duplicate name throws before any
		// level change.
		setDebugFlag(name,flag);
		flag.setDebugLevel(defaultDebugLevel);
		if (logger.isDebugEnabled()) logger.debug("createDebugFlag("+name+") returning "+flag);
		return flag;
	}
	
	/**
	 *  Dumps ALL the debug flags to the Logger as DEBUG level.
	 */
	public static void dumpDebugFlags()
	{
		if (!initialized) init();
		// Iterating over a copy keeps the dump independent of later map changes. The clone itself
		// is taken without a lock.
		HashMap copyDebugFlags = (HashMap)debugFlags.clone(); // shallow ok
		logger.debug("Default debug level = "+defaultDebugLevel);
		Iterator e = copyDebugFlags.keySet().iterator();
		while (e.hasNext())
		{
			String key = (String)e.next();
			DebugFlag df = (DebugFlag)copyDebugFlags.get(key);
			logger.debug("Debug flag: "+key+" = "+df);
		}
		List list = new LinkedList(filterList);
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			logger.debug("Debug filter: "+iter.next());
		}
	}
	
	/**
	 *	Parse and add a comma separated String list of DebugFilter
	 *	expressions, which set debugging levels on flags.
	 *
	 *	The method applyFilters() is automatically called each time
	 *	an expression from the list is processed.
	 */
	private static void addFilterList(String filterString)
	{
		if (filterString == null) return;
		StringTokenizer tokens = new StringTokenizer(filterString,",");
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken().trim();
			// Empty entries are skipped, so "a=1,,b=2" yields two filters.
			if (token.length() == 0) continue;
			
			// catch bad expressions
			try
			{
				DebugFilter filter = new DebugFilter(token);
				addFilter(filter, false);
			}
			catch(IllegalArgumentException e)
			{
				logger.info("debug filter expression not valid: "+token+" (reason="+e.getMessage()+") - skipping");
			}
			// All filters are reapplied after every token, including invalid ones.
			applyFilters();
		}
	}
	
	/**
	 *	Add a filter to the list,
	 *	optionally applying all filters immediately.
	 */
	public static synchronized void addFilter(DebugFilter filter, boolean applyNow)
	{
		filterList.add(filter);
		if (applyNow) applyFilters();
	}
	
	/**
	 *	Apply all filters to all flags that have not
	 *	explicitly been set by a table (debug.properties)
	 *	entry.
	 */
	public static void applyFilters()
	{
		if (!initialized) init();
		if (logger.isDebugEnabled())
			logger.info("DebugControl applying all filters ("+filterList.size()+") to all flags ("+debugFlags.size()+")");
		Iterator flagIter = debugFlags.entrySet().iterator();
		while (flagIter.hasNext())
		{
			DebugFlag flag = (DebugFlag)((Map.Entry)flagIter.next()).getValue();
			if (flag.isExplicit()) continue;
			applyFilters(flag);
		}
	}

	/**
	 *	Apply the complete filter list to the specified flag
	 */
	public static void applyFilters(DebugFlag flag)
	{
		// search the filter list, applying the FIRST match found
		Iterator filterIter = filterList.iterator();
		// The first filter returning a non-negative level wins. Filters are appended, so earlier
		// filters take precedence.
		while (filterIter.hasNext())
		{
			DebugFilter filter = (DebugFilter)filterIter.next();
			int level = filter.getLevelFor(flag.getName());
			if (level < 0) continue;
			flag.setDebugLevel(level);
            if (logger.isDebugEnabled()) logger.info("DebugFlag("+flag.getName()+" level set to "+level+" by filter "+filter);
			return;
		}
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
            // A missing class is turned into an unchecked Error.
            throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// cached Class of this class, loaded lazily in init()
	static Class debugControlClass;

}
