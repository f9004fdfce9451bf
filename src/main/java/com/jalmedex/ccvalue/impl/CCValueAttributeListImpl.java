/*
 * Keeps a value's string attributes in a HashMap keyed by name, plus a provider that is fetched
 * from CCValueFactory on first use if none was set.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.caching.AbstractCacheable;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCValueAttributeListImpl
	extends	AbstractCacheable
	implements	CCValueAttributeList {

	private Map	attribs = new HashMap();
	private transient CCValueProvider provider;

    /**
     * Setting a name that already exists replaces its value.
     */
    public void setAttribute( String name, String value ) {
		attribs.put( name, value );
	}

	public String getAttribute( String name ) {
		return (String) attribs.get( name );
	}

	public Iterator nameIterator() {
		return attribs.keySet().iterator();
	}

	public CCValueProvider getProvider() {
		if ( provider == null ) {
			provider = CCValueFactory.getProvider();
		}
		return provider;
	}

	public void setProvider( CCValueProvider provider ) {
		this.provider = provider;
	}

	public int size() {
		return attribs.size();
	}

	/**
	 * Clearing the map lets a cache reuse this instance empty, while the provider is kept.
	 */
	public void free() {
		attribs.clear();
		super.free();
	}

	public String toString() {
		return attribs.toString();
	}
}
