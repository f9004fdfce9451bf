package com.obbetec.licensing;

/**
 * Interface to allow the License file consistancy check to be done from multiple
 * places.  This interface is used to perform the actions upon a license file.
 */
public interface LicenseProcessor {

    /**
     * Called in order to indicate that the license file is about
     * to be processed.
     */
    public void startProcessing();

    /**
     * Called to indicate that processing of the license file has finished.
     */
    public void finishProcessing();

    /**
     * Called to allow the processor to manipulate the license
     * files key and it's associated value.
     * @param key       the name of the property key
     * @param value     the value associated with the property key
     */
    public void processProperty(String key, String value);
}
