package com.jalmedex.security.provider;

import com.jalmedex.dynread.file.DynPropertiesFile;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.Assert;
import com.obbetec.config.ConfigFileFinder;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Supports access to properties data loaded from a file 
 * (optionally grouped by appName).
 * 
 * Implements code for caching of load properties data.
 * Reloads data if required -
 * e.g. if a file changes on disk since the data was last loaded.
 * FileBasedDataManager supports access to properties data.
 * 
 * <p>The data can be held in a global file, or a separate file for each application.
 * e.g. <code>test-users.properties</code>
 * or   <code>test-users-myapp.properties</code>
 */
public abstract class FileBasedDataManager 
{

	/** Logger instance. */
	private Logger logger = LogControl.getLogger( getClass().getName() );

	/** Filename prefix for data files handled by this instance. */
	private final String dataFilenamePrefix;

	/** Filename extension for data files handled by this instance
	 * (without the "." separator). */
	private final String dataFilenameExtension;

	/** Diagnostic info about this instance. */
	private final String dataFileDesc;

	/** True if initialization done. */
	private boolean initialized = false;

	/** Cache components for data files. */
	private final Map fileDetailsCache = new HashMap();

	/** Flag to enable reporting of missing data files. */
	private boolean warnIfDataFilesNotFound = true;

	//------------------- Constructors --------------------------------------

	/**
	 * Initialize internal state.
	 * Expects the default file extension (properties).
	 * @param filenamePrefix
	 */
	protected FileBasedDataManager( String filenamePrefix, String description )
	{
		this( filenamePrefix, "properties", description );
	}

	/**
	 * Initialize internal state.
	 * @param filenamePrefix
	 * @param filenameSuffix
	 * @param description
	 */
	protected FileBasedDataManager( 
			String filenamePrefix, 
			String filenameSuffix, 
			String description )
	{
		this.dataFilenamePrefix = filenamePrefix;
		this.dataFilenameExtension = filenameSuffix;
		this.dataFileDesc = description;

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer()
					.append( "Created FileBasedDataManager instance " ).append( this )
					.append( " for prefix=" ).append( this.dataFilenamePrefix )
					.append( " extension=" ).append( this.dataFilenameExtension )
					.append( " desc=[" ).append( this.dataFileDesc ).append( "]" )
					.toString() );
		}
	}

	// ------------------- Filename manipulation methods ------------------------

	/**
	 * Determine the name for a data file relative to an appname.
	 * Subclasses typically override this method to provide a naming scheme, 
	 * eg: <code>group-&lt;appname&gt;.properties</code>
	 * @param appName   The application to return the filename for.
	 *                  This may be null if no appName needs to be qualified.
	 * @return          A valid (relative) filename which should refer to
	 *                  a file containing application role details.
	 */
	protected String getDataFileName( String appName )
	{
        StringBuffer tmpBuf = new StringBuffer();
        
		tmpBuf	
			.append( dataFilenamePrefix );
		if (appName != null) {
			tmpBuf
				.append( "-" )
				.append( appName );
		}
		tmpBuf
			.append( "." )
			.append( dataFilenameExtension );
		
		return tmpBuf.toString();
	}

	// ------------------- Property Accessors -----------------------------

	/** Accessor for warnIfDataFilesNotFound property.*/
	public boolean getWarnIfDataFilesNotFound()
	{
		return this.warnIfDataFilesNotFound;
	}

	/** Set the warnIfDataFilesNotFound property.
	 * This property controls whether warning messages are logged
	 * when files of the specified type (role lists or user
	 * password lists) are not found. Missing files in this context are files
	 * that cannot be matched by the general search for files by appname.
	 */
	public void setWarnIfDataFilesNotFound( boolean warnIfDataFilesNotFound )
	{
		this.warnIfDataFilesNotFound = warnIfDataFilesNotFound;
	}

	//------------------- Initializable ----------------------------------------

	/**
	 * (Optional) Perform optional initialization.
	 * Invoked before use of instance.
	 */
	public void init()
	{
		this.initialized = true;
	}

	/**
	 * (Optional) Perform optional cleanup (e.g. close a data file).
	 */
	public void close()
	{
		this.initialized = false;
	}

	//------------------- FileBasedDataManager implementation -----------------------

	/**
	 * Read properties data for a group from the relevant properties file.
	 * Note that the properties files physically holding the data is 
	 * usually reloaded when changed - this includes 
	 * when the properties data is first accessed (i.e. lazy loading).
	 *
	 * If the data cannot be loaded for any reason, an exception is thrown.
	 *
	 * @param appName  The application that the data is categorized by.
	 * 
	 * @return The properties list for the group.
	 * @throws IOException  Error reading properties data for the specified
	 *                      application (file not found, I/O error, security error).
	 */
	public Properties getPropertiesData( final String appName ) 
		throws IOException
	{
		// Use privileged action to ensure read occurs regardless of the Java
		// permissions granted to calling classes.
		// The privileged scope only wraps the file read operation.
		try {
			return (Properties)AccessController.doPrivileged( 
					new PrivilegedExceptionAction() {
						public Object run() throws IOException {
							DynPropertiesFile fileDetails = getFileDetails( appName );
							return fileDetails.getPropertiesData();
						}
					});
		} catch (PrivilegedActionException pae) {
			// IOException should be the only checked exception thrown
			throw (IOException)pae.getException();
		} catch (SecurityException se) {
			DynPropertiesFile fileDetails 
			= (DynPropertiesFile)fileDetailsCache.get( appName );
			File dataFile = null;
			if (fileDetails!=null) dataFile = fileDetails.getDataFile();
			logger.error( new StringBuffer()
					.append( "Permissions error reloading data file " )
					.append( dataFile!=null?dataFile.getName():"" )
					.toString(),
					se );
			throw new SecurityException(
					new StringBuffer()
					.append( "Security policy prevents reload of data file : " )
					.append( se )
					.toString()
					);
		}
	}

	/**
	 * Separate internal method for accessing data on a group.
	 * Note that the group properties files holding the data is normally
	 * loaded the first time data is accessed (i.e. lazy loading).
	 * @param appName   The application that the data is categorized by.
	 * @return          The details of the specified groups and members.
	 * @throws IOException Error reading file.
	 */
	protected DynPropertiesFile getFileDetails( String appName )
	throws IOException
	{
		if (!initialized) this.init();

		// cached per appName to prevent multiple file reads
		DynPropertiesFile fileDetails = null;
		fileDetails = (DynPropertiesFile)fileDetailsCache.get( appName );
		if (fileDetails==null) {
			fileDetails = createFileDetails( appName );
			fileDetailsCache.put( appName, fileDetails );
		}
		Assert.PostCondition( fileDetails!=null, "FileDetails should be present" );
		return fileDetails;
	}

	/**
	 * Create the data store for a group list from the relevant group file.
	 * 
	 * Search order:
	 * search first for a file for the specific application
	 * if that is not found search globally.
	 * @param appName   The application that the group list is associated with.
	 * @return The data store for the application (its data file may be null if none was found).
	 * @throws IOException Error creating data store for the specified application.
	 */
	protected DynPropertiesFile createFileDetails( String appName )
	throws IOException
	{
		// search for a file for the specified application
		String dataFileName = getDataFileName( appName );
		File dataFile = ConfigFileFinder.findConfigFile( dataFileName );
		
		// warn if the expected file isn't found
		if (dataFile == null) {
			if (warnIfDataFilesNotFound || logger.isDebugEnabled()) {
				logger.warning(new StringBuffer()
						.append( "No " )
						.append( dataFileDesc )
						.append( " file found for appName=" )
						.append( appName )
						.toString() );
			}

			// could not find an appname-specific match on application 
			// - search for another file with global data
			dataFileName = getDataFileName( null );
			dataFile = ConfigFileFinder.findConfigFile( dataFileName );
			if (dataFile == null) {
				if (warnIfDataFilesNotFound || logger.isDebugEnabled()) {
					logger.warning(new StringBuffer()
							.append( "No global " )
							.append( dataFileDesc )
							.append( " file found" )
							.append( " with prefix=" )
							.append( dataFilenamePrefix )
							.append( " extension=" )
							.append( dataFilenameExtension )
							.toString() );
				}
			}
		}
		
		DynPropertiesFile fileDetails = null;
		
		// dataFile could be null
		// don't throw an error - warn instead
		// - callers can decide what to do with errors
		fileDetails = new DynPropertiesFile( dataFile, true );
		
		return fileDetails;
	}

	/**
	 * Separates a String representing (part of) a property from a properties file 
	 * (e.g. *ALL) into a list.
	 * @param data  Data to split into list.
	 * @param list  List to add data to.
	 */
	protected void splitDataIntoList( String data, ArrayList list ) 
	{
		StringTokenizer st = new StringTokenizer( data, " \t," );
		while (st.hasMoreElements()) {
			String dataItem = (String)st.nextToken();
			if (dataItem != null) {
				dataItem = dataItem.trim();
				if (dataItem.length() > 0) 
					list.add( dataItem );
			}
		}
	}

}
