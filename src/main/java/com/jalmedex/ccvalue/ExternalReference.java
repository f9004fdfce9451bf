package com.jalmedex.ccvalue;

/**
 * Data held outside the XML document, e.g. in a MIME attachment.
 **/
public interface ExternalReference {

    public String getExternalId ();
}
