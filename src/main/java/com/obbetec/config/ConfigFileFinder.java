package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 * ConfigFileFinder 
 * Find config files on file system, or in the classpath
 */
public class ConfigFileFinder {

	private static final Logger logger = LogControl.getLogger(ConfigReader.CONFIG_SUBSYSTEM);
  
	/** 
	 * The name of the system property which the user can use to place an absolute directory to look for configuration files 
	 */  
	public static final String CONFIG_DIR_PROPERTY = "capeconnect.config.dir"; 
	
	/**
	 * The directory to treat as the home directory, taken from the cape.home system property
	 */
	public static final String CAPE_HOME = System.getProperty("cape.home");

	/**
	 * Directory used for searching for config files
	 */
	private static File[] searchDirs = {
		null,                        //pseudo-file - See CONFIG_DIR_PROPERTY
		new File("."),               //current directory
		new File("conf"),            //common config dir....
		new File("config"),
		new File("etc"),
		new File(CAPE_HOME + File.separator + "Licenses")
	};

	/**
	 * Find config file
	 */
	public static File findConfigFile( String filename ) throws IOException
	{
		// doPrivileged makes the file checks run with this class's permissions instead of those of
		// every caller on the stack.
		try
		{
			return (File) AccessController.doPrivileged  ( 
				new PrivilegedExceptionAction()
				{
					public Object run() throws IOException
					{
						return doFindConfigFile(filename);
					}
				});
		}
		catch ( PrivilegedActionException pae )
		{
			// run() declares only IOException, so the wrapped exception is always an IOException.
			throw (IOException) pae.getException();
		}
		catch ( SecurityException se )
		{
			// A SecurityException is not wrapped by doPrivileged. It is logged and rethrown with
			// the file name added to the message.
			logger.error("searching for config file " + filename, se);
			throw new SecurityException("Security policy prevents search for file " + 
					filename + ": " + se);
		}
	}

	/**
	 *  Looks in a number of directories for a file with the name `filename'. If the 
	 *	`CONFIG_DIR_PROPERTY' system property is defined, and there is a file in that 
	 *	directory with the given name, then return this. Otherwise, search the current
	 *	directory, 'conf', 'config', 'etc' and the Licenses directory under CAPE_HOME,
	 *	and return the first occurence found. If nothing is found, return null
	 */
	private static File doFindConfigFile( String filename ) throws IOException {
		SecurityException sec = null;

		for ( int i = 0 ; i < searchDirs.length ; i++ )
		{
			// The null slot stands for the CONFIG_DIR_PROPERTY directory. It is filled from the
			// property on the first search that finds the property set, and later changes to the
			// property are then not seen.
			if ( searchDirs[i] == null )
			{
				String cfgDirName = System.getProperty(CONFIG_DIR_PROPERTY,null);
				
				// While the property is unset the slot stays null, so every later call checks the
				// property again.
				if ( cfgDirName == null ) continue;
				
				searchDirs[i] = new File(cfgDirName);		
			}

			File f = new File(searchDirs[i], filename);
		
			try {
				if ( f.exists() ) return f;
			}
			catch ( SecurityException se )
			{
				// Only the first SecurityException is kept, and the search goes on, so a readable
				// match in a later directory still wins.
				if ( sec == null ) sec = se;
			}
		}
		
		// Throw only when nothing was found and at least one directory could not be checked. A
		// plain miss returns null.
		if ( sec == null )
			return null;
		else
			throw sec;
	}

	/**
	 * Find a file containing Properties data and read it into a properties file
	 * If not found on the file system, load the file from the classpath
	 */
	static public Properties loadProperties( String filename ) throws IOException
	{
		File f = findConfigFile(filename);
		
		// The file system is searched before the classpath. A classpath miss arrives as the
		// IOException thrown by findConfigFromClasspath, not as null.
		if ( f == null )
		{
			/* File not found, check classloader */
			Properties data = findConfigFromClasspath(filename);
			
			if (data != null) {
				/* Found in classpath */
				return data;
			}
			
			throw new FileNotFoundException("Cannot find properties file: " + filename);
		}
		else
		{
			return loadProperties(f);
		}
	}

	/**
	 * Read a {@link File} into a properties file, returning it.
	 */
	static public Properties loadProperties( final File file ) throws IOException
	{
		Properties props = new Properties();
		FileInputStream fis = null;
		try
		{

			// Opening runs privileged. A missing file comes back wrapped in
			// PrivilegedActionException and is caught below.
			fis = (FileInputStream)AccessController.doPrivileged(new PrivilegedExceptionAction () {
				public Object run() throws Exception {
					return new FileInputStream(file);
				};});

			props.load(fis);

		} catch ( Throwable th  ) {

			// Every failure is logged and then reported to the caller as an IOException.
			logger.warning("error loading properties file " +file.getAbsolutePath(), 
					th);
			Throwable cause = th;
			if ( cause instanceof PrivilegedActionException )
				cause = ((PrivilegedActionException) cause).getException();
			if ( cause instanceof IOException )
				throw (IOException) cause;
			IOException ioe = new IOException("error loading properties file " + file.getAbsolutePath());
			ioe.initCause(cause);
			throw ioe;

		} finally {

			if (fis != null)
			{
				try { fis.close(); } catch ( Exception e ) 
				{
					logger.warning("exception closing input file" 
							+ file.getAbsolutePath(), e);
				};
			}
		}
		
		if ( logger.isDebugEnabled() )
			logger.debug("loadProperties: Loaded file " + file + " - returning " + props);

		return props;
	}
	
	/**
	 * Read the contents of a file located in the classpath, returning its contents as a {@link java.util.Properties}.
	 */
	private static Properties findConfigFromClasspath(String filename) throws IOException
	{
		InputStream in  = null;
		Properties  data = new Properties();
		
		try
		{
			in = ConfigFileFinder.class.getResourceAsStream("/"+filename);
			
			if (in == null)
			{
				logger.warning("Unable to locate file " + filename + " in CLASSPATH");
				throw new IOException("Unable to locate config file " + filename + " in CLASSPATH");
			}
			
			data.load(in);
			
			if ( logger.isDebugEnabled() )
				logger.debug("loadProperties: Loaded " + filename + " fron classpath - returning " + data);
			
			return data;
		}
		finally 
		{
			// A failed close is only logged, so it cannot replace the result or an earlier
			// exception.
			if (in != null) try { in.close(); } catch (IOException ioe) { logger.warning("closing input stream", ioe); }
		}
	}
	
}
