/*
 * Checks that a type map file loaded through CCValueTypeMapLoader adds its mappings to the
 * SchemaTypeRegistry from getInstance, next to the built-in maps. The test writes one .map file
 * and one .xml file into a fresh temporary directory, loads the directory, and then deletes the
 * files. It then checks three things. Only the .map file's Point mapping was added. Its javabean
 * helper was registered. The SAX parser uses the new mapping to turn an xsi:type of t:Point into a
 * filled Point bean.
 */
package com.jalmedex.ccvalue.xml.parser;

import static org.junit.Assert.*;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.corehelpers.JavaBeanHelper;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * A *.map type map file loaded by CCValueTypeMapLoader, seen through SchemaTypeRegistry.
 */
public class CCValueTypeMapLoaderTest {

    /**
     * Registry keys in this test join a namespace URI and a local name with a colon, as in XSD +
     * ":int".
     */
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * A plain bean with getter and setter pairs, so the javabean helper can set x and y from child
     * elements of the same names.
     */
    public static class Point {
        private int x;
        private int y;
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
    }

    /**
     * Writes a map with two mappings under urn:test:types. The first maps the given schema type to
     * Point with the javabean helper. The second maps String and has no schematype attribute.
     */
    static void write(File file, String schemaType) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write("<typemap>\n<mappings targetNamespace=\"urn:test:types\">\n"
            + "<mapping schematype=\"" + schemaType + "\" javatype=\"" + Point.class.getName() + "\" helper=\"javabean\"/>\n"
            + "<mapping javatype=\"java.lang.String\"/>\n"
            + "</mappings>\n</typemap>\n");
        out.close();
    }

    @Test
    public void mapFileMappingsShowThroughTheRegistry() throws Exception {
        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();
        // the built-in type maps
        assertEquals("java.lang.Integer", registry.getJavaType(XSD + ":int"));
        assertEquals("int", registry.getSchemaType(XSD, "java.lang.Integer"));
        assertEquals("dateTime", registry.getSchemaType(XSD, "com.jalmedex.xml.schema.types.DateTime"));
        assertEquals("java.lang.String", registry.getJavaType("http://schemas.xmlsoap.org/soap/encoding/:string"));
        assertTrue(registry.isSchemaVersionSupported("http://www.w3.org/1999/XMLSchema-instance"));
        assertTrue(registry.isSchemaVersionSupported("http://www.w3.org/2000/10/XMLSchema"));

        // createTempFile reserves a unique name; deleting that file and making a directory under
        // the same name gives an empty directory for the loader.
        File dir = File.createTempFile("typemaps", "");
        dir.delete();
        dir.mkdir();
        File map = new File(dir, "test.map");
        File notMap = new File(dir, "test.xml");
        try {
            write(map, "Point");
            write(notMap, "NotLoaded");
            // Both files sit in the loaded directory, so the NotLoaded check below shows the
            // loader picks files by their .map extension.
            registry.loadMapDirectory(dir, new CCValueTypeMapLoader());
        } finally {
            // The files are removed even if loading fails; the assertions below rely only on what
            // the registry kept.
            map.delete();
            notMap.delete();
            dir.delete();
        }
        assertEquals(Point.class.getName(), registry.getJavaType("urn:test:types:Point"));
        assertEquals("Point", registry.getSchemaType("urn:test:types", Point.class.getName()));
        assertNull(registry.getJavaType("urn:test:types:NotLoaded"));
        // The String mapping had no schematype, so it must not create a reverse entry in
        // urn:test:types.
        assertNull(registry.getSchemaType("urn:test:types", "java.lang.String"));
        // The helper attribute "javabean" must have registered a JavaBeanHelper for Point with the
        // CCValue class loader.
        assertTrue(CCValueHelperRegistry.getInstance(CCValue.CCVALUE_CLASSLOADER).getHelper(Point.class, true)
            instanceof JavaBeanHelper);

        // the parser maps xsi:type through the new mapping
        CCValue parsed = new CCValueSAXParser().parse(
            "<p xmlns:t=\"urn:test:types\" xmlns:xsi=\"" + XSD + "-instance\" xsi:type=\"t:Point\">"
            + "<x>1</x><y>2</y></p>");
        // The prefix t resolves to urn:test:types, which the loaded mapping turns into the Point
        // class name; the children x and y then set its properties.
        assertEquals(Point.class.getName(), parsed.getJavaTypeName());
        Point point = (Point) parsed.getValue();
        assertEquals(1, point.getX());
        assertEquals(2, point.getY());
    }
}
