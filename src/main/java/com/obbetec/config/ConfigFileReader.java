package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.obbetec.jxl.helper.JXLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * ConfigFileReader
 * Read configuration data from file. 
 */
class ConfigFileReader extends ConfigReader {
    
	private static final Logger logger = LogControl.getLogger(ConfigReader.CONFIG_SUBSYSTEM);

    /**
     * File from which the data will be read
     */
    protected File configFile;

    /**
     * Indicates whether configFile will be read on every access or only when
     * read()  is called   
     */
    protected static boolean rereadFile = false;

    /**
     * Default constructor - uses named file
     */
    ConfigFileReader( String filename ) {
        this( new File(filename) );
    }


    /**
     * Main constructor - uses {@link File} to read config data
     */
    ConfigFileReader( File file ) {
        configFile = file;
    }


    public static boolean isReadFileEachAccess() {
        return rereadFile;
    }
   
    public static boolean getReadFileEachAccess() {
        return rereadFile;
    }

    /**
     * The flag is static, so it affects every ConfigFileReader at once.
     */
    public static void setReadFileEachAccess(boolean reread) {
        rereadFile = reread;
    }
    

    /**
     * Read configuration file into {@link #xmlConfigData}.
     */
    public void read() throws IOException
    {
        if ( !configFile.exists() )
        {
            logger.warning("No config file found for " + configFile);
            // An empty "config" document is set before throwing, so callers that catch the
            // exception still work on a tree instead of null data.
            xmlConfigData =  JXLHelper.createDocument("config");
            throw new FileNotFoundException("Config file " + configFile + " does not exist");
        }

        logger.info("Reading config data from " + configFile.getAbsoluteFile());

        FileInputStream in = new FileInputStream(configFile);
        try {
            InputSource input = new InputSource(in);
            // readConfigData returns null on parse errors, so xmlConfigData can be null after a
            // read that did not throw.
            xmlConfigData = readConfigData( input );
        } finally {
            in.close();
        }
    }
    
    protected JXLElement getConfigElement( String keyPath, boolean quiet ) throws JXLException {
        // Reads on every access when the flag is set, otherwise only on first access. Read
        // failures are only logged, and super then uses whatever xmlConfigData holds; if that is
        // null it throws InternalError.
        if ( rereadFile || xmlConfigData == null ) {
            try {
                read();
            }
            catch ( IOException ioe ) {
                logger.error("rereading config file", ioe);
            }
        }
        return super.getConfigElement(keyPath,quiet);
    }
}
