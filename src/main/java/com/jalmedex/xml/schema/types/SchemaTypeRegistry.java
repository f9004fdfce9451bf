package com.jalmedex.xml.schema.types;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The central registry of XML Schema Datatypes.
 * It holds mapping from XML Schema Datatypes to equivalent Java Classes
 * (for instance, mapping <code>xsd:int</code> to <code>java.lang.Integer</code>).
 * <p/>
 * It also holds the actual mappings of {@link SimpleTypeFormatter}s
 * and {@link SimpleTypeParser}s to datatypes. This way,
 * type mapping only needs to be declared, but data representation and its syntax can be overriden
 * by a number of different implementations.
 */
public class SchemaTypeRegistry {
    /**
     * Module name under which this class's log output is grouped.
     */
    private static final String MODULE = "common.xml-schema-types.SchemaTypeRegistry";
    private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * the URI of the default XML Schema namespace.
     */
    public static final String DEFAULT_SCHEMA_XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * The fully qualified name of the class used to load the default type mappings.
     */
    private static final String CLASS_TYPEMAPLOADER =
            "com.jalmedex.ccvalue.xml.parser.CCValueTypeMapLoader";

    /**
     * The default TypeMap resources, and the directories scanned for map files.
     */
    private static final String[] defaultTypeMaps = new String[]{
        "com/jalmedex/xml/schema/types/SoapEncTypes.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes2001.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes2000.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes1999.xml",
        ".",
        "webapps/wsdl",
        "conf"
    };

    /**
     * Suffix match in loadMapDirectory is case-sensitive, so a file ending in ".MAP" is not
     * loaded.
     */
    private static final String MAP_FILE_ENTENSION = ".map";

    ////////////////////////////////////////

    /**
     * Mapping from class name to {@link SimpleTypeFormatter}s.
     */
    private final Map formatterMap = Collections.synchronizedMap(new HashMap());

    /**
     * Mapping from class name to {@link SimpleTypeParser}s.
     */
    private final Map parserMap = Collections.synchronizedMap(new HashMap());
    /**
     * Mapping from schema namespace-qualified type to Java class name.
     */
    private final Map schemaToJavaTypeMap = new HashMap();
    /**
     * Mapping from Java class name to namespace-qualified schema type.
     * This map has a separate entry for each namespace.
     * The first level key is the namespace uri.
     * The second level is the actual map,
     * whose key are Java type names and whose values are type local names.
     */
    private final Map javaTypeToSchemaMaps = new HashMap();
    /**
     * Holds each W3C schema namespace that has mappings, plus its "-instance" companion.
     */
    private final Set supportedSchemaVersions = new HashSet();
    /**
     * Read-only view of supportedSchemaVersions, so it reflects namespaces added later without
     * being copied.
     */
    private final Set supportedSchemaVersionsRO = Collections.unmodifiableSet(supportedSchemaVersions);

    //////////////////////////////////////////////////
    // schema versions

    /**
     * Associates a thread with the URI of the default schema namespace to use.
     */
    private static final ThreadLocal currentSchemaVersion =
            new ThreadLocal() {
                // Every thread starts on the default schema namespace until it calls
                // setCurrentSchemaVersion.
                public Object initialValue() {
                    return DEFAULT_SCHEMA_XSD;
                }
            };

    // lazily resolved class objects
    static Class simpleTypeFormatterClass;
    /**
     * Resolved on the first getSimpleParser fallback and reused after that.
     */
    static Class simpleTypeParserClass;


    //////////////////////////////////////////////////

    /**
     * Constructor with package visibility is used by
     * {@link SchemaTypeRegistryCreator} to create the only instance of the class.
     */
    SchemaTypeRegistry() {
    }


    /**
     * Get a global instance.
     */
    public static SchemaTypeRegistry getInstance() {
        // The first call also registers the built-in formatters and parsers and loads the default
        // type maps.
        return SchemaTypeRegistryCreator.getRegistryInstance();
    }


    //////////////////////////////////////////////////

    /**
     * Returns the {@link com.jalmedex.xml.schema.types.SimpleTypeFormatter} registered
     * for the given class.
     * If none is registered and the class itself implements
     * {@link com.jalmedex.xml.schema.types.SimpleTypeFormatter}, an instance of it is created and cached.
     *
     * @param cls the class to look up.
     * @return a {@link com.jalmedex.xml.schema.types.SimpleTypeFormatter}, or null.
     */
    public SimpleTypeFormatter getSimpleFormatter(Class cls) {
        // A null class gives a null key, so only a formatter registered with
        // setSimpleFormatter(null, ...) is found for it.
        String clsname = cls == null? null: cls.getName();
        Object formatter = formatterMap.get(clsname);

        // The reflective fallback applies only to a real class that has no registered formatter.
        if( formatter == null && cls != null ) {
            Class formatterClass =
                    (simpleTypeFormatterClass == null?
                            (simpleTypeFormatterClass = loadClass("com.jalmedex.xml.schema.types.SimpleTypeFormatter")):
                            simpleTypeFormatterClass);
            // Only classes that themselves implement SimpleTypeFormatter are instantiated; any
            // other class gets null.
            if( formatterClass.isAssignableFrom(cls) ) {
                // If instantiation fails (abstract class, no accessible no-arg constructor), null
                // is returned and nothing is cached, so the next call tries again.
                try {
                    // the class is itself a formatter: instantiate and cache it
                    formatter = cls.newInstance();
                    // Cached under the class name, so later lookups share this one instance.
                    formatterMap.put( clsname, formatter );
                } catch( Exception ignore ) {
                }
            }
        }

        return (SimpleTypeFormatter)formatter;
    }

    /**
     * Sets the specific SimpleTypeFormatter corresponding to the given class.
     * Example, to set the Formatter for {@link java.util.Date}, use setSimpleFormatter( java.util.Date.class, myFormatterInstance ).
     *
     * @param cls       the class to map.
     * @param formatter
     */
    public void setSimpleFormatter(Class cls, SimpleTypeFormatter formatter) {
        if( logger.isDebugEnabled() )
            logger.debug("setSimpleFormatter(cls="+cls+", formatter="+formatter.getClass().getName()+", map="+formatterMap+")");
        // Keyed by class name, so a new registration replaces any earlier one for the same name.
        String clsname = cls == null? null: cls.getName();
        formatterMap.put(clsname, formatter);
    }



    /**
     * Returns the SimpleTypeParser registered for the given class.
     * If none is registered and the class itself implements
     * {@link SimpleTypeParser}, an instance of it is created and cached.
     *
     * @param cls the class to look up.
     * @return a {@link SimpleTypeParser}, or null.
     */
    public SimpleTypeParser getSimpleParser(Class cls) {
        // Same null-key rule as getSimpleFormatter.
        String clsname = cls == null? null: cls.getName();
        Object parser = parserMap.get(clsname);

        if( parser == null && cls != null ) {
            Class parserClass =
                    (simpleTypeParserClass == null?
                            (simpleTypeParserClass = loadClass("com.jalmedex.xml.schema.types.SimpleTypeParser")):
                            simpleTypeParserClass);
            // Only classes that themselves implement SimpleTypeParser are instantiated; a failed
            // attempt returns null and is not cached.
            if( parserClass.isAssignableFrom(cls) ) {
                try {
                    // the class is itself a parser: instantiate and cache it
                    parser = cls.newInstance();
                    parserMap.put( clsname, parser );
                } catch( Exception ignore ) {
                }
            }
        }

        return (SimpleTypeParser)parser;
    }

    /**
     * Sets the specific SimpleTypeParser corresponding to the Class.
     * Example, to set the Parser for {@link java.util.Date}, use setSimpleParser( java.util.Date.class, myParserInstance ).
     *
     * @param cls    the class to map.
     * @param parser
     */
    public void setSimpleParser(Class cls, SimpleTypeParser parser) {
        if( logger.isDebugEnabled() )
            logger.debug("setSimpleParser(cls="+cls+", parser="+parser.getClass().getName()+", map="+parserMap+")");
        String clsname = cls == null? null: cls.getName();
        parserMap.put(clsname, parser);
    }


    /**
     * Sets the {@link SimpleTypeFormatter} and {@link SimpleTypeParser} for the given class.
     *
     * @param cls       the class to map.
     * @param formatter
     * @param parser
     */
    public void setParserFormatterMapping(Class cls, SimpleTypeFormatter formatter, SimpleTypeParser parser) {
        setSimpleFormatter(cls, formatter);
        setSimpleParser(cls, parser);
    }


    //////////////////////////////////////////////////
    //
    // MAPPING
    //
    //////////////////////////////////////////////////


    /**
     * Register a pair of schema type / java type correspondance.
     */
    public void addSchemaTypeMapping(String typeUri, String typeName, String javaType) {
        String schemaType = (typeUri==null? "": typeUri+":")+typeName;

        if(logger.isDebugEnabled())
            logger.debug("adding schema mapping: "+schemaType+" <=> "+javaType);

        // general mapping
        schemaToJavaTypeMap.put( schemaType, javaType );

        // "inverse" mapping, by main type and namespace
        Map map = getJavaTypeToSchemaMap(typeUri);
        // Within one namespace each Java type keeps only its last schema type, so when several
        // schema types map to one Java class, the later registration wins the reverse lookup.
        map.put( javaType, typeName );

        // if we define types, remember we support this schema version
        if( typeUri != null && !supportedSchemaVersions.contains(typeUri) &&
                typeUri.startsWith("http://www.w3.org/") && typeUri.endsWith("/XMLSchema") ) {
            supportedSchemaVersions.add(typeUri);
            supportedSchemaVersions.add(typeUri+"-instance");
        }
    }

    /**
     * schemaType must be built the same way as in addSchemaTypeMapping: "uri:local", or a bare
     * local name when there is no namespace.
     */
    public String getJavaType( String schemaType ) {
        if( schemaType == null )
            return null;

        // general mapping
        String jtype = (String)schemaToJavaTypeMap.get(schemaType);
        if(logger.isDebugEnabled())
            logger.debug("getJavaType( schemaType='"+schemaType+"' ) = "+jtype);

        return jtype;
    }

    public String getSchemaType(String nsUri, String javaType) {
        // An unknown namespace gets an empty map created and kept, so the lookup returns null.
        Map  map = getJavaTypeToSchemaMap(nsUri);
        Object result = map.get(javaType);
        if(logger.isDebugEnabled())
            logger.debug("getSchemaType( tns='"+nsUri+"', javaType='"+javaType+"' ) = "+result);

        // Returns only the local type name; the caller already holds the namespace.
        return (String)result;
    }

    /**
     * True for both the schema namespace and its "-instance" form.
     */
    public boolean isSchemaVersionSupported( String schemaUri ) {
        return supportedSchemaVersions.contains(schemaUri);
    }

    public Set getSupportedSchemaVersions() {
        return supportedSchemaVersionsRO;
    }


    //////////////////////////////////////////////////
    // schema versions

    /**
     * Set the current schema namespace.
     */
    public void setCurrentSchemaVersion( String xsdUri ) {
        // Stores the schema namespace even when given the instance namespace, e.g.
        // ".../XMLSchema-instance" becomes ".../XMLSchema". Only the calling thread is affected,
        // and a null argument throws NullPointerException.
        currentSchemaVersion.set(xsdUri.endsWith("-instance")?
                xsdUri.substring( 0, xsdUri.length() - "-instance".length() ): xsdUri);
    }

    /**
     * Gets the current schema namespace.
     */
    public String getCurrentSchemaVersion() {
        return (String)currentSchemaVersion.get();
    }

    /**
     * Resets schema version to the default instance.
     */
    public void resetCurrentSchemaVersion() {
        // Resets only the calling thread.
        setCurrentSchemaVersion(DEFAULT_SCHEMA_XSD);
    }


    //////////////////////////////////////////////////

    /**
     * Helper method to get the namespace-specific, "inverse" mapping corresponding to the given namespace.
     */
    private final Map getJavaTypeToSchemaMap( String ns ) {
        // Creates the per-namespace map on first use; a null namespace is a valid key.
        Object result = javaTypeToSchemaMaps.get(ns);
        if( result == null ) {
            result = new HashMap();
            javaTypeToSchemaMaps.put(ns, result);
        }

        return (Map) result;
    }


    //////////////////////////////////////////////////
    // load TypeMaps, mainly for the reflection engine
    //////////////////////////////////////////////////

    /**
     * Read the default type maps and register their type mappings in this registry.
     * The loading is done by <code>com.jalmedex.ccvalue.xml.parser.CCValueTypeMapLoader</code>.
     * Entries naming an existing directory are scanned for map files instead.
     */
    protected void loadDefaultTypeMaps() {
        // Runs privileged so that checking files and loading maps use this code's permissions, not
        // the caller's.
        AccessController.doPrivileged(
            new PrivilegedAction() {
                static Class schemaTypeRegistryClass;
                public Object run() {
                    // Map resources are resolved through the class loader that loaded
                    // SchemaTypeRegistry.
                    TypeMapLoader typeMapLoader =
                        getDefaultTypeMapLoader((schemaTypeRegistryClass == null?
                                (schemaTypeRegistryClass = loadClass("com.jalmedex.xml.schema.types.SchemaTypeRegistry")):
                                schemaTypeRegistryClass).getClassLoader());

                    // Built-in resources load first, then the directories, so a later map that
                    // repeats a mapping overwrites the earlier one.
                    for( int i=0; i < defaultTypeMaps.length; i++ ){
                        // Relative paths resolve against the process working directory. An entry
                        // that is not an existing directory is passed to the loader as a resource
                        // name.
                        File file = new File(defaultTypeMaps[i]);
                        if(file.exists() && file.isDirectory())
                            loadMapDirectory(file, typeMapLoader);
                        else
                            typeMapLoader.loadTypeMap( defaultTypeMaps[i], SchemaTypeRegistry.this );
                    }
                    return null;
                }

                static Class loadClass( String name ) {
                    try {
                        return Class.forName(name);
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError( e.getMessage() );
                    }
                }
            }
        );
    }


    ////////////////////

    public static TypeMapLoader getDefaultTypeMapLoader(ClassLoader cl){
        TypeMapLoader loader;
        try{
            // The loader class is found only by name at run time; if it cannot be created,
            // registry initialization stops with an InternalError.
            loader = (TypeMapLoader)Class.forName( CLASS_TYPEMAPLOADER ).newInstance();
        } catch( Exception e ) {
            logger.error( "failed to load default type mappings", e );
            // we can't proceed, this is a big failure
            throw new InternalError( "failed to instantiate default TypeMapLoader: "+
                                      CLASS_TYPEMAPLOADER+": "+e.getMessage());
        }

        // A null class loader falls back to the thread's context class loader.
        loader.setClassLoader((cl == null)?Thread.currentThread().getContextClassLoader():cl);
        return loader;
    }


    ////////////////////

    /**
     * Load the mappings from file located in a given directory.
     *
     * @param dir    - is the directory you are retrieving the mapping file(s) from.
     * @param loader - is an instance of TypeMapLoader to take care of loading the mapping file(s).
     */
    public void loadMapDirectory(File dir, TypeMapLoader loader) {
        // The first failing file stops the rest of that directory. The failure is logged as a
        // warning and not rethrown.
        try{
            FilenameFilter filter=
                    new FilenameFilter(){
                        public boolean accept(File parent, String name) {
                            return name.endsWith(MAP_FILE_ENTENSION);
                        }
                    };

            // listFiles returns null if dir is not a readable directory.
            File[] fileList = dir.listFiles(filter);


            // Listing order is not specified, so which file wins when two files map the same type
            // can vary.
            if(fileList != null)
                for( int i=0; i < fileList.length; i++ )
                    loader.loadTypeMap( fileList[i].getAbsolutePath(), this );
        } catch( Exception e ) {
            // failures are logged and loading continues
            logger.warning( "failed TypeMaps from directory: "+ dir.getAbsolutePath());
        }
    }


    /**
     * Loads a class by name, turning the checked exception into an error.
     */
    static Class loadClass(String name) {
        try {
            // Rethrown as an unchecked error so callers need not handle ClassNotFoundException.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
