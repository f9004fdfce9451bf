package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.jxl.helper.JXLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.xml.sax.InputSource;

/**
 * ConfigFileReaderWriter
 * Read and write configuration data from file.  Assumes a single file
 */
public class ConfigFileReaderWriter extends ConfigReaderWriter {
    
	private static final Logger logger = LogControl.getLogger(ConfigReader.CONFIG_SUBSYSTEM);

    /**
     * File from which the data will be read
     */
    protected File configFile;

    /**
     * This static is separate from ConfigFileReader.rereadFile; setting one does not change the
     * other.
     */
    protected static boolean rereadFile = false;

    /**
     * Default constructor - uses named file
     */
    ConfigFileReaderWriter( String filename ) {
        this( new File(filename) );
    }


    /**
     * Main constructor - uses {@link File} to read config data
     */
    ConfigFileReaderWriter( File file ) {
        configFile = file;
    }


    /**
     * Read configuration file into {@link #xmlConfigData}.
     */
    public void read() throws IOException
    {
        if ( !configFile.exists() )
        {
            logger.warning("No preferences file found for " + configFile);
            // An empty "config" document is set before throwing, so a caller that catches
            // FileNotFoundException, as UserPreferences.read does, can continue with an empty
            // tree.
            xmlConfigData =  JXLHelper.createDocument("config");
            throw new FileNotFoundException("Config file " + configFile + " does not exist");
        }

        logger.info("Reading config data from " + configFile.getAbsoluteFile());

        FileInputStream in = new FileInputStream(configFile);
        try {
            InputSource input = new InputSource(in);
            // Returns null when parsing fails, without throwing.
            xmlConfigData = readConfigData( input );
        } finally {
            in.close();
        }
    }
    
    /**
     * Write itself to file
     */
    public void save() throws IOException {
        logger.info("Writing config data to " + configFile.getAbsoluteFile());
        // FileWriter truncates the existing file at once and writes in the platform default
        // charset.
        PrintWriter out = new PrintWriter( new FileWriter(configFile)) ;
        try {
            writeConfigData( out );
        } finally {
            // Closing flushes the buffered output to the file.
            out.close();
        }
        if ( out.checkError() ) {
            throw new IOException("Error writing config data to " + configFile);
        }
    }
}
