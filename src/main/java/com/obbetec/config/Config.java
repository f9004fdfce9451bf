package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * <p><code>Config</code> is designed to be a very simple config
 * data manager which will read and provide access to collections
 * of data stored in an XML config file. The format of the file is best
 * described below.
 *
 * <p>Consider a simple Cache with the only (sub)sections "images" and "scripts"
 * and some keys in these sections, then the config .xml could look like this :<br>
 * <pre>
 *
 *   &lt;?xml version="1.0"?&gt;
 *
 *   &lt;config&gt;
 *     &lt;images&gt;
 *       &lt;red&gt;
 *         &lt;name&gt;Red Image&lt/name&gt;
 *         &lt;url&gt;http://images.example/red.gif&lt/url&gt;
 *       &lt;/red&gt;
 *
 *       &lt;green&gt;
 *         &lt;name&gt;Green Image&lt/name&gt;
 *         &lt;url&gt;http://images.example/green.gif&lt/url&gt;
 *       &lt;/green&gt;
 *     &lt;/images&gt;
 *
 *     &lt;scripts&gt;
 *       &lt;script1&gt;HMA2202&lt/script1&gt;
 *       &lt;script2&gt;HMA2250&lt/script2&gt;
 *     &lt;/scripts&gt;
 *
 *   &lt;/config&gt;
 *
 * </pre>
 *
 * <p>A section can have sub-sections too, theoretically up to
 * the infinity.
 */
public class Config extends BaseConfigHandler implements ConfigValue {

    private static final boolean DEBUG = false;

    // The type of server config
    public final static int CFG_TYPE_CLIENT=1;
    public final static int CFG_TYPE_SERVER=2;
    /**
     * USER has no file name, so getSysConfigFilename, and therefore getSystemConfig, reject it
     * with IllegalArgumentException.
     */
    public final static int CFG_TYPE_USER=3;

    // The various types of default server config files
    public final static int CLIENT=CFG_TYPE_CLIENT;
    public final static int SERVER=CFG_TYPE_SERVER;
    public final static int USER=CFG_TYPE_USER;

    // The default names of the server config files
    private static String clientFilename = "client.cfg";
    private static String serverFilename = "server.cfg";

    // The actual cache of config objects
    private static Config systemConfig = null;
	private static int systemConfigType = 0;

    /**
     * Per-user cache. Entries are never removed, and a user whose file failed to read keeps the
     * empty preferences.
     */
    private static final Hashtable userConfigs = new Hashtable();

    private ConfigReader configReader;

    private String source;

    private static final Logger logger=LogControl.getLogger("ConfigReader");

 	// prefix for config keys
    private static final String PREFIX = "";

    final static String rootXmlTag = "config";

    public final static String xmlPathSep = "/";

    /**
     * Read config filenames from System properties if they exist
     */
    static {
    	// Runs once when the class loads, so these properties must be set before then. Later calls
    	// to the setters still override them.
    	String serverConfigFile = System.getProperty("capeconnect.config.server.filename");
    	if (serverConfigFile != null) 
    		setSystemConfigFileName(serverConfigFile);

    	String clientConfigFile = System.getProperty("config.client.filename");
    	if (clientConfigFile != null)
    		setClientConfigFileName(clientConfigFile);
    }

    /**
     * Leaves no reader, so getters log a warning and return null until setConfigReader supplies
     * one. read() needs a reader.
     */
    protected Config() {
        configReader = null;
        source = "NO SOURCE";
    }

    /**
     * Creates a <code>Config</code> object from a config data file
     *
     * @param configFilename determines the data file containing the config data
     */
    protected Config(String configFilename) {
        this(new File(configFilename));
    }

    /**
     * Creates a <code>Config</code> object from a config data file
     *
     * @param configFile determines the data file containing the config data
     */
    protected Config(File configFile) {
        // source is the bare file name, shown in the warnings when no data is available.
        configReader = new ConfigFileReader(configFile);
        source = configFile.getName();

        // A missing file keeps the reader. Any other failure drops it, and every getter then warns
        // and returns null. The constructor itself never throws.
        try {
            read();
        } catch (FileNotFoundException fnfe) {
            logger.warning("Unable to find config file: " + configFile);
        }
        catch (Throwable th)  {
            logger.error("reading config file",th);
            configReader=null;
        }
    }

    protected void setConfigReader(ConfigReader reader)  {
        configReader = reader;
    }


	public void read() throws IOException {
        configReader.read();
    }

    /**
     * Only client and server have file names; any other type throws.
     */
    static String getSysConfigFilename(int cfgType) {
        switch (cfgType) {
            case CFG_TYPE_CLIENT:
                return clientFilename;

            case CFG_TYPE_SERVER:
                return serverFilename;

            default:
                throw new IllegalArgumentException("Bad config type in getSysConfigFilename : " + cfgType);
        } // cfgType switch
    }

    /**
     * Find the config file to use for the given config type via
     * <code>ConfigFileFinder</code>; returns null if none is found.
     */
    static File findSysConfigFile(int cfgType) {
        String cfgFilename =  getSysConfigFilename(cfgType);

        File cfgFile;

        try {

            // Null both when nothing is found and after an IOException, and readSystemConfig then
            // falls back to the bare name.
            cfgFile = ConfigFileFinder.findConfigFile(cfgFilename);
            if (cfgFile == null)
                logger.warning("No config file found " + cfgFilename);

       	} catch (IOException ioe)  {
            logger.warning("Error finding or reading config file " + cfgFilename);
            cfgFile=null;
        }

        if (logger.isDebugEnabled())
            logger.debug("findSysConfigFile(" + getConfigTypeName(cfgType) + ")" +
                              " searched for " + cfgFilename +
                              " returning " + (cfgFile==null? "null" : cfgFile.getAbsolutePath()));

        return cfgFile;
	}

    public static String getConfigTypeName(int cfgType) {
        switch (cfgType) {
            case CFG_TYPE_SERVER: 
                return "SERVER";

            case CFG_TYPE_CLIENT:
                return "CLIENT";

            case CFG_TYPE_USER: 
                return "USER";

            default:
                throw new IllegalArgumentException("Bad config type in getConfigTypeName : " + cfgType);
        }
    }

    // ----------------------------------------------------------------------
    // True static/factory-based utility methods
    // ----------------------------------------------------------------------

    public static Config getConfig(File cfgFile)  {
        // Not cached; each call builds a new Config and reads the file again.
        Config config = new Config(cfgFile);
        return config;
    }

    /**
     * <code>setSystemConfigFileName</code> sets the file name of the
     * server (system) config.
     */
    public static synchronized void setSystemConfigFileName(String configFileName) {
        // Takes effect only before the first getSystemConfig call, since the cached object is
        // never re-read.
        serverFilename = configFileName;
        if(logger.isInfoEnabled()) {
            logger.info("Set system config filename to " + configFileName);
        }
     }

    public static synchronized void setClientConfigFileName(String configFileName) {
        clientFilename = configFileName;
        if(logger.isInfoEnabled()) {
            logger.info("Set client config filename to " + configFileName);
        }
     }

    public static synchronized Config getSystemConfig(int cfgType)  {

        // The first call fixes both the object and its type for the life of the JVM. A later call
        // with the same type returns the cached object, and one with another type throws. A Config
        // whose read failed is still cached and not retried.
        if (systemConfig==null) {
			systemConfig  = readSystemConfig(cfgType);
			systemConfigType = cfgType;
		} else if (cfgType != systemConfigType)
			throw new IllegalArgumentException(
				"Already got system config of different type: requested=" + getConfigTypeName(cfgType) +
				" previous=" + getConfigTypeName(systemConfigType));

        return systemConfig;
    }

    public static UserPreferences getUserConfig(String username) {
        UserPreferences userConfig = null;
        // The lock is held across the read, so each user is read at most once. Hashtable throws
        // NullPointerException for a null username.
        synchronized(userConfigs) {
            if(userConfigs.containsKey(username)) {
                userConfig = (UserPreferences)userConfigs.get(username);
            } else {
                userConfig = readUserConfig(username);
                userConfigs.put(username,userConfig);
            }
        }
        return userConfig;
    }

    private static Config readSystemConfig(int cfgType) {

        File cfgFile = findSysConfigFile(cfgType);

        if (cfgFile != null)
        	return new Config(cfgFile);

		// No config file from findSysConfigFile, fall back to the plain filename
        String cfgFileName =  getSysConfigFilename(cfgType);
		// A relative name resolves against the working directory.
		return new Config(cfgFileName);
    }

    /**
     * <code>readUserConfig</code> reads in a users configuration data.
     */
    private static UserPreferences readUserConfig(String username) {
        UserPreferences userPref = new UserPreferences(username);
        try {
            userPref.read();
        }
        catch(IOException ioe) {
            logger.error("loading user preferences",ioe);
            logger.warning("Returing empty user preferences");
        }
        return userPref;
    }


    public String getString(String keyName, boolean quiet) {
        if (configReader != null) {
            String ret = configReader.getString(PREFIX + keyName, quiet);
            return ret;
        } else {
            logger.warning("No config data file available : " + source);
            return null;
        }
    }

    public String[] getStringList(String keyName, boolean quiet) {
        if (configReader != null)  {
            return configReader.getStringList(PREFIX + keyName, quiet);
        } else {
            logger.warning("No config data file available : " + source);
            return null;
        }
    }

    // Writes the config document for debugging
    public void dump() {
        dump(System.out);
    }
    public void dump(PrintStream out) {
        try {
            // Needs a reader, so a Config built without one cannot be dumped.
            new Dom2Writer().print(configReader.xmlConfigData.getXmlDocument(),
                            new PrintWriter(out));
        }
        catch (IOException ioe) {
            logger.error("in dump",ioe);
        }
    }

}
