package com.jalmedex.xml.schema.types;

/**
 * Encapsulate the loading of TypeMap files.
 * The constants name the XML elements, attributes and helper values of a TypeMap file.
 */
public interface TypeMapLoader {

    // XML Elements:
    String ELEM_NAME_TOP_LEVEL = "typemap";
    /**
     * XML names are case-sensitive, so these must match the file exactly.
     */
    String ELEM_NAME_MAPPING_LIST = "mappings";
    String ELEM_NAME_MAPPING = "mapping";

    // Attributes:
    String ATTR_NAME_TARGET_NS = "targetNamespace";
    String ATTRIB_NAME_SCHEMA_TYPE = "schematype";
    String ATTRIB_NAME_JAVA_TYPE = "javatype";
    /**
     * Takes one of the three values below.
     */
    String ATTRIB_NAME_HELPER = "helper";

    // possible values for helper attribute
    String HELPER_REFLECTION = "reflection";
    String HELPER_JAVABEAN = "javabean";
    String HELPER_ENUMERATION = "enumeration";


    /**
     * Sets the class loader used by this loader.
     */
    public void setClassLoader(ClassLoader loader);

    /**
     * Loads the TypeMap with the given name and registers its mappings in the given registry.
     */
    public void loadTypeMap(String name, SchemaTypeRegistry registry);
}
