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
    	getOrCreateElement( keyName ).setText( keyValue );
    }

    /**
     * Store list of values as given by keyValues in config data associated with key given by keyName,
     * replacing the list already there
     * @param keyName a path describing the keyword whose data is to be set
     * @param keyValues the values to set the element to; each value becomes an element named by the
     *   last part of keyName, in the form that {@link #getStringList} reads
     */
    public void setStringList( String keyName , String[] keyValues ) {
    	// keyValues must not be null. Key "a/b" with two values gives <a><b>x</b><b>y</b></a>.
    	JXLElement[] old = xmlConfigData.getDocumentElement().getElementList( keyName );
    	for ( int i = 0 ; i < old.length ; i++ ) {
    		old[i].removeElement();
    	}
    	int slash = keyName.lastIndexOf( '/' );
    	JXLElement parent = ( slash < 0 ) ? xmlConfigData.getDocumentElement()
    		: getOrCreateElement( keyName.substring( 0, slash ) );
    	for ( int i = 0 ; i < keyValues.length ; i++ ) {
    		parent.createElement( keyName.substring( slash + 1 ), keyValues[i] );
    	}
    }

    /**
     * The element at the path keyName, read from the root as the getters do, creating the elements
     * of the path that are missing
     */
    private JXLElement getOrCreateElement( String keyName ) {
    	JXLElement elem = xmlConfigData.getDocumentElement();
    	StringTokenizer names = new StringTokenizer( keyName, "/" );
    	while ( names.hasMoreTokens() ) {
    		String name = names.nextToken();
    		JXLElement child = elem.getElement( name );
    		elem = ( child != null ) ? child : elem.createElement( name );
    	}
    	return elem;
    }
    
}
