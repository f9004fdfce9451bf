package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.obbetec.jxl.helper.JXLHelper;

import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * ConfigReader 
 * Use to read configuration data from a variety of sources.
 */
public abstract class ConfigReader {
    
    /**
     * A name which indicates the subsystem that owns this object.
     */
    public static final String CONFIG_SUBSYSTEM = "ConfigReader";
     
	private static final Logger logger = LogControl.getLogger(ConfigReader.CONFIG_SUBSYSTEM);

    /**
     * Internal xml tree used to contain data.  Set via read() 
     */
    protected JXLDocument xmlConfigData;   

    /**
     * Default constructor
     */
    protected ConfigReader() {
    }

    /**
     * Read the configuration data and prepare the document.  
     * Should be called before any getXXX methods are called
     */
    public abstract void read() throws IOException;


    /**
     * Parse config data into a {@link JXLDocument} object. 
     * @return the parsed document, or null if it could not be parsed
     */
    protected  JXLDocument readConfigData( InputSource input ) {
		// Returns null instead of throwing, so every caller must handle null xmlConfigData.
		JXLDocument doc = null;
        try {
            doc = JXLHelper.readDocument (input, false );
        } catch ( JXLException err ) {
            logger.error("Reading config data", err);
		} catch (Throwable th ) {
			// The Throwable catch turns runtime errors as well as parse errors into a null result.
			logger.error("Other error reading config data", th);
		}
        return doc; 
    }

    /**
     * Get value from config data associated with key given by keyPath and return it as an object 
     * @param keyPath a path describing the keyword whose data is to be retrieved - 
     *   typically of the form e.g. "config/widget/view/name"
     * @param quiet pass as true to suppress any warnings 
     * @return the {@link String} value, or null if none found
     */
    public String getString( String keyPath, boolean quiet ) {
		if ( logger.isDebugEnabled() ) logger.debug("Searching for item " + keyPath);
        
		// A null document means read() was not called or parsing failed. This is reported as an
		// unchecked InternalError, not as a missing key.
		if (xmlConfigData == null)
			throw new InternalError("Unable to get config data");
		
		try {
			
			// keyPath is resolved from the document element, not from the document.
			JXLElement elem = xmlConfigData.getDocumentElement().getElement(keyPath);

			if (elem != null) return elem.getText();
			
			if (!quiet) logger.warning("No config data found for key=[" + keyPath + "]");
			
			return null;
			
		} catch (JXLException jxle) {
			// Lookup errors are logged even when quiet is true, and return null just like a
			// missing key.
			logger.error("retrieving data for " + keyPath, jxle );
			return null;
		}
    }

    /**
     * Get the list of values from config data associated with key given by keyPath and return it as a list
     * @param keyPath a path describing the element whose sub-elements are to be retrieved  - 
     *   typically of the form e.g. "config/widget/view/names"
     * @param quiet pass as true to suppress any warnings 
     * @return the list of {@link String} values, or an empty array if none found
     */
    public String[] getStringList( String keyPath, boolean quiet ) {
		if ( logger.isDebugEnabled() ) logger.debug("Searching for list " + keyPath );
        
		try {
			
			JXLElement[] elems = xmlConfigData.getDocumentElement().getElementList(keyPath);
	
			// Never returns null. A missing key or a lookup error gives an empty array, so callers
			// can loop without a check.
			if (elems != null) {
				String [] strArr = new String[ elems.length ];
				for ( int i = 0 ; i < elems.length ; i++ )
				{
					strArr[i] = elems[i].getText();
				}
				return strArr;
			}
			
			if (!quiet) logger.warning("No config data found for key=[" + keyPath + "]");
			
			return new String[0];
			
		} catch (JXLException jxle) {
			// Logged even when quiet is true.
			logger.error("retrieving data for " + keyPath, jxle );
			return new String[0];
		}
    }

    /**
     * Get element from config data XML  and return it asan  object 
     * @param keyPath a path describing the element whose data is to be retrieved - 
     *   typically of the form e.g. "config/widget/view"
     * @param quiet pass as true to suppress any warnings 
     * @return an {@link JXLElement} object representing the value, or null if none found
     */
    protected JXLElement getConfigElement( String keyPath, boolean quiet ) throws JXLException {
        if (xmlConfigData == null) throw new InternalError("Unable to get config data");
        JXLElement elem = xmlConfigData.getDocumentElement().getElement(keyPath); 
        // quiet suppresses only the missing-key warning. JXLException still propagates to the
        // caller.
        if (elem == null && !quiet) {
			logger.warning("No config data found for key=[" + keyPath + "]");                 
        }
        return elem;
    }
}
