package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * ConfigReaderWriter 
 * A {@link ConfigReader} subclass which can save its internal configuration data
 */
public abstract class ConfigReaderWriter extends ConfigReader {
    
	/**
	 * Logs under this class name, not CONFIG_SUBSYSTEM, so these messages fall in a separate
	 * category.
	 */
	private static final Logger logger = LogControl.getLogger(ConfigReaderWriter.class.getName());

    /**
     * Default empty value
     */
	protected static final String BLANK_STRING = "";

    /**
     * Initialise config data
     * @throws JXLException 
     */
    void initConfigData(String cfgType) throws JXLException {
		// Requires xmlConfigData to be set; the type goes on its root "config" element.
		JXLElement rootElem = xmlConfigData.getDocumentElement();
		rootElem.setAttribute("type", cfgType);
    }

    /**
     * Save configuration data held in {@link #xmlConfigData}.
     */
    abstract public void save() throws IOException;


    /**
     * Write out stored configuration data in {@link #xmlConfigData} using a given {@link PrintWriter}
     */
	void writeConfigData( PrintWriter out ) throws IOException {
		try {
			// The IOException is logged and then rethrown so that save() still reports the
			// failure.
			new Dom2Writer().print(xmlConfigData.getXmlDocument(), out );
		} catch ( IOException ioe ) {
			logger.error("writing config file", ioe );
			throw ioe;
		}
	}
    
    /**
     * Deletes the element given by keyName, and its children, if there is one
     */
    public void clearData( String keyName ) {
    	JXLElement elem = xmlConfigData.getDocumentElement().getElement(keyName);
    	if (elem != null) elem.removeElement();
    }
    
    /**
     * Store value as given by keyValue in config data associated with key given by keyName,
     * creating the elements of the path, which is read from the root as the getters do
     * @param keyName a path describing the keyword whose data is to be set
     * @param keyValue the value to set the element to - will convert null to an empty value 
     */
    public void setString( String keyName, String keyValue ) {
    	if (keyValue == null) keyValue = BLANK_STRING;
    	JXLElement elem = xmlConfigData.getDocumentElement();
    	StringTokenizer names = new StringTokenizer( keyName, "/" );
    	while ( names.hasMoreTokens() ) {
    		String name = names.nextToken();
    		JXLElement child = elem.getElement( name );
    		elem = ( child != null ) ? child : elem.createElement( name );
    	}
    	elem.setText( keyValue );
    }

    /**
     * Store list of values as given by keyValues in config data associated with key given by keyName 
     * @param keyName a path describing the keyword whose data is to be set
     * @param keyValues the values to set the element to; each value is passed to
     *   {@link #setString} as a subkey of the root associated with keyName
     */
    public void setStringList( String keyName , String[] keyValues ) {
    	// keyValues must not be null. Each value gets a zero-based subkey; key "a" with two values
    	// gives "a/0" and "a/1".
    	for ( int i = 0 ; i < keyValues.length ; i++ ) {
    		setString( keyName + "/" + i, keyValues[i] );
    	}
    }
    
}
