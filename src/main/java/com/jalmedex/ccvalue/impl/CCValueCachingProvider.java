/*
 * Supplies pooled value objects. Each of seven static ObjectCaches is built for one implementation
 * class, and each getter obtains an object from the matching cache, casts it to its interface and
 * sets this provider on it before returning it. The implementation classes are loaded by name
 * during class initialization and held in static fields. A class that cannot be found surfaces as
 * NoClassDefFoundError, so loading this provider fails.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.caching.ObjectCache;
import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.NullValue;
import com.jalmedex.ccvalue.SimpleValue;

public class CCValueCachingProvider
	implements	CCValueProvider {

	/**
	 * This is the base size for the caches; the others pass fractions of it: 512 for arrays, 256
	 * for attribute lists and null values, 128 for references, and 102 for resolvers after integer
	 * division of 1024 by 10.
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024;

	/**
	 * The conditional stores the loaded Class in simpleValueImplClass on first use, and the same
	 * pattern feeds each cache below.
	 */
	private static final ObjectCache simpleCache = new ObjectCache( CCValueCachingProvider.simpleValueImplClass == null ? (CCValueCachingProvider.simpleValueImplClass = classForName("com.jalmedex.ccvalue.impl.SimpleValueImpl")): CCValueCachingProvider.simpleValueImplClass, DEFAULT_CACHE_SIZE );

	private static final ObjectCache compoundCache = new ObjectCache( CCValueCachingProvider.compoundValueImplClass == null ? (CCValueCachingProvider.compoundValueImplClass = classForName("com.jalmedex.ccvalue.impl.CompoundValueImpl")): CCValueCachingProvider.compoundValueImplClass, DEFAULT_CACHE_SIZE );

	private static final ObjectCache arrayCache =
		new ObjectCache( CCValueCachingProvider.arrayValueImplClass == null ? (CCValueCachingProvider.arrayValueImplClass = classForName("com.jalmedex.ccvalue.impl.ArrayValueImpl")): CCValueCachingProvider.arrayValueImplClass, DEFAULT_CACHE_SIZE / 2 );

	private static final ObjectCache attributeCache =
		new ObjectCache( CCValueCachingProvider.attributeListImplClass == null ? (CCValueCachingProvider.attributeListImplClass = classForName( "com.jalmedex.ccvalue.impl.CCValueAttributeListImpl")): CCValueCachingProvider.attributeListImplClass, DEFAULT_CACHE_SIZE / 4 );

	private static final ObjectCache nullCache =
		new ObjectCache( CCValueCachingProvider.nullValueImplClass == null ? (CCValueCachingProvider.nullValueImplClass = classForName( "com.jalmedex.ccvalue.impl.NullValueImpl")): CCValueCachingProvider.nullValueImplClass, DEFAULT_CACHE_SIZE / 4 );

	private static final ObjectCache referenceCache =
		new ObjectCache( CCValueCachingProvider.referenceImplClass == null ? (CCValueCachingProvider.referenceImplClass = classForName( "com.jalmedex.ccvalue.impl.CCValueReferenceImpl"))
			: CCValueCachingProvider.referenceImplClass, DEFAULT_CACHE_SIZE / 8 );

	private static final ObjectCache resolverCache =
		new ObjectCache( CCValueCachingProvider.resolverImplClass == null ? (CCValueCachingProvider.resolverImplClass = classForName( "com.jalmedex.ccvalue.impl.CCValueResolverImpl"))
			: CCValueCachingProvider.resolverImplClass, DEFAULT_CACHE_SIZE / 10 );

	/**
	 * Setting the provider on each object handed out makes its getProvider return this provider
	 * rather than falling back to CCValueFactory.
	 */
	public SimpleValue getSimpleValue() {
		final SimpleValue result = (SimpleValue) simpleCache.getObject();
		result.setProvider( this );
		return result;
	}

	public CompoundValue getCompoundValue() {
		final CompoundValue result = (CompoundValue) compoundCache.getObject();
		result.setProvider( this );
		return result;
	}

	public ArrayValue getArrayValue() {
		final ArrayValue result = (ArrayValue) arrayCache.getObject();
		result.setProvider( this );
		return result;
	}

	public NullValue getNullValue() {
		final NullValue result = (NullValue) nullCache.getObject();
		result.setProvider( this );
		return result;
	}

	public CCValueAttributeList getAttributeList() {
		final CCValueAttributeList result = (CCValueAttributeList) attributeCache.getObject();
		result.setProvider( this );
		return result;
	}

	public CCValueReference getReferenceValue() {
		final CCValueReference result = (CCValueReference) referenceCache.getObject();
		result.setProvider( this );
		return result;
	}

	public CCValueResolver getResolver() {
		final CCValueResolver result = (CCValueResolver) resolverCache.getObject();
		result.setProvider( this );
		return result;
	}

	/**
	 * These fields have no initializers, so the values assigned to them while the caches above are
	 * built are not reset later in class initialization.
	 */
	static Class simpleValueImplClass;
	static Class compoundValueImplClass;
	static Class arrayValueImplClass;
	static Class attributeListImplClass;
	static Class nullValueImplClass;
	static Class referenceImplClass;
	static Class resolverImplClass;
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError so that it can be used inside the
	 * static field initializers.
	 */
	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
