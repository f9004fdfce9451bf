package com.jalmedex.ccvalue;

import java.util.Iterator;

/**
 * The attributes of a <code>CCValue</code>, by (namespace-qualified) name.
 **/
public interface CCValueAttributeList {

    public void setAttribute (String name, String value);

    public String getAttribute (String name);

    public Iterator nameIterator ();

    public int size ();

    public void setProvider (CCValueProvider provider);

    public CCValueProvider getProvider ();
}
