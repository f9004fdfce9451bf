/*
 * Keeps the id-to-value map of one document and answers lookups from it. With createReference, a
 * new reference bound back to this resolver is returned instead. Being AbstractCacheable,
 * instances are reused, so free empties the map before the object goes back to its cache.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.caching.AbstractCacheable;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver of the ids of one document: values are registered under their ids, and
 * references created for an id resolve through this resolver when first used.
 */
public class CCValueResolverImpl
	extends	AbstractCacheable
	implements	CCValueResolver {

	private final Map ids = new HashMap();
	private transient CCValueProvider provider;

	public void setProvider( CCValueProvider provider ) {
		this.provider = provider;
	}

	public void registerId( String id, CCValue value ) {
		ids.put( id, value );
	}

	public CCValue resolveId( String id, boolean createReference ) {
		CCValue result = (CCValue) ids.get( id );
		// With createReference the map lookup is discarded, even when the id is already
		// registered.
		if ( createReference ) {
			final CCValueReference reference =
				( provider == null ? CCValueFactory.getProvider() : provider ).getReferenceValue();
			reference.setReferenceId( id );
			reference.setResolver( this );
			result = reference;
		}
		return result;
	}

	public CCValue resolveCCValue( CCValue value ) {
		return value instanceof CCValueReference ? ( (CCValueReference) value ).getReferencedValue() : value;
	}

	public void free() {
		// The map must be cleared before super.free, since the cache may hand this object out
		// again at once.
		ids.clear();
		super.free();
	}
}
