package com.jalmedex.ccvalue.helpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is used to convert an java.net.URL type into a SimpleValue, and back again. The URL object is serialized using
 * the URL.toExternalForm() method to get a String that represents the URL.
 * 
 * The CCValueHelper will be used during deserialization when the class being deserialized is a java.net.URL. Given a simple
 * value, this helper takes the String value inside the SimpleValue, and attempts to construct a URL instance. If this is
 * not possible, it throws a CCValueException.
 * 
 */
public class URLHelper implements CCValueHelper {

    // defaults
    private static final String MODULE = URLHelper.class.getName();

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    /** initialize the timer for low-level profiling */
    private static final DebugFlag TIMING = DebugControl.getDebugFlag("timers/" + MODULE);

    /** instantiate the logger */
    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Create the ccvalue representation for a URL
     */
    public URLHelper() {
    }

    /**
     * <p>
     * Initialise the URL class from its CCValue representation; this CCValue must be a SimpleValue with a String
     * representation that the java.net.URL constructor can use to create a URL instance. If this does not happen, the
     * serializer will throw a CCValueException.
     * </p>
     * 
     * @param inputClass
     *            represents the class of the message object to be created
     * @param ccvalue
     *            represents the message being received
     * @return an instance of the URL object
     * @throws CCValueException
     */
    public Object toInstanceValue(Class inputClass, CCValue ccvalue) throws CCValueException {
        // defaults
        URL urlObject = null;

        // nothing to read
        if (ccvalue != null) {
            if (ccvalue.isNull()) {
                return urlObject;
            }

            // make sure the CCValue is a simple value (type index 0) with a String representation
            if ((ccvalue.getTypeIndex() != 0) || (String.class != ccvalue.getRepresentationType())) {
                throw new CCValueException("representation of URL must be String");
            }
            // acquire the URL string from the CCValue
            String urlString = (String) ccvalue.getValueAs(String.class);
            if (urlString == null) {
                return urlObject;
            }
            // trim whitespace
            urlString = urlString.trim();

            // let's not parse the empty string
            if (urlString.length() == 0) {
                return urlObject;
            }

            try {
                // attempt to create the URL
                urlObject = new URL(urlString);
            } catch (MalformedURLException e) {
                // if this fails, raise a CCValueException
                throw new CCValueException("invalid URL '" + ccvalue.getRepresentation() + "'");
            }
        } // a null CCValue implies a null state for the URL object being deserialized

        // return the URL
        return urlObject;
    }

    /**
     * <p>
     * Transform the URL type into a SimpleValue whose representation is the result of calling the URL's
     * toExternalForm() method, or into a null value if the URL is null.
     * </p>
     * 
     * @param obj
     *            the URL being serialized
     * @param ccvalueprovider
     *            used to instantiate a new SimpleValue for this URL
     * @return the SimpleValue with a representation calculated using the URL instance's toExternalForm() method.
     */
    public CCValue toRepresentation(Object obj, CCValueProvider ccvalueprovider) throws CCValueException {

        // serialize as a simplevalue type with a String representation
        SimpleValue simplevalue;
        if (obj == null) {
            simplevalue = ccvalueprovider.getNullValue();
        }
        else {
            // use the URL externalform as the string for this type
            simplevalue = ccvalueprovider.getSimpleValue();
            simplevalue.setRepresentation(((URL) obj).toExternalForm());
        }

        // return the simple value representation
        return simplevalue;
    }
}
