/*
 * Tests how CCValueHelperRegistry chooses a helper for a class. One test registers a helper in
 * code, on a separate registry kept for a fresh class loader. It then checks lookup for
 * implementing classes and subclasses, fallback to the system registry, and that CCValueFactory
 * uses the registry of the context class loader. The other test registers helpers from a temporary
 * XML config file. Each test removes its registry in a finally block, so the class-loader
 * registries do not outlive the test.
 */
package com.jalmedex.ccvalue;

import static org.junit.Assert.*;

import com.jalmedex.ccvalue.corehelpers.DefaultHelper;
import com.jalmedex.ccvalue.corehelpers.DefaultSimpleHelper;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/**
 * Helpers registered in code or by a config file, found for subclasses and interfaces.
 */
public class CCValueHelperRegistryTest {

    public interface Shape { }
    public static class Square implements Shape { }
    public static class BigSquare extends Square { }
    public static class Marker { }
    public static class SubMarker extends Marker { }

    /**
     * Always represents an instance as the string "shape" and always rebuilds a BigSquare,
     * whatever the target class.
     */
    public static class ShapeHelper implements CCValueHelper {
        public CCValue toRepresentation(Object instance, CCValueProvider provider) {
            return CCValueFactory.getSimpleValue("shape");
        }
        public Object toInstanceValue(Class targetClass, CCValue representation) {
            return new BigSquare();
        }
    }

    @Test
    public void helperRegisteredInCodeServesImplementationsAndSubclasses() throws Exception {
        // An empty URLClassLoader exists only as a key, giving this test its own registry apart
        // from the system one.
        ClassLoader loader = new URLClassLoader(new URL[0], getClass().getClassLoader());
        CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance(loader);
        assertNotSame(CCValueHelperRegistry.getSystemInstance(), registry);
        try {
            CCValueHelper helper = new ShapeHelper();
            registry.registerHelper(Shape.class.getName(), helper);
            // The helper is registered on the interface, and lookup still finds it for an
            // implementing class and for that class's subclass.
            assertSame(helper, registry.getHelper(Square.class, true));
            assertSame(helper, registry.getHelper(BigSquare.class, true));
            // the system registry still serves the rest
            assertTrue(registry.getHelper(String.class, true) instanceof DefaultSimpleHelper);
            assertTrue(registry.getDefaultHelper() instanceof DefaultHelper);
            // a new registration replaces the helper implied for the subclasses
            CCValueHelper other = new ShapeHelper();
            registry.registerHelper(Shape.class.getName(), other);
            // Without the replacement taking effect, BigSquare would still get the first helper.
            assertSame(other, registry.getHelper(BigSquare.class, true));

            // the factory uses the registry of the context class loader
            Thread thread = Thread.currentThread();
            ClassLoader old = thread.getContextClassLoader();
            // Switched so that the factory's lookup goes through the test registry. It is restored
            // in finally so that later code sees the old loader.
            thread.setContextClassLoader(loader);
            try {
                CCValue value = CCValueFactory.getCCValue(new BigSquare());
                assertEquals("shape", value.getRepresentation());
                assertTrue(value.getValueAs(Shape.class) instanceof BigSquare);
            } finally {
                thread.setContextClassLoader(old);
            }
            // With the old loader back, the system registry handles BigSquare, and its
            // representation is no longer a String.
            assertFalse(CCValueFactory.getCCValue(new BigSquare()).getRepresentation() instanceof String);
        } finally {
            CCValueHelperRegistry.removeInstance(loader);
        }
    }

    @Test
    public void configFileRegistersHelpers() throws Exception {
        File file = File.createTempFile("ccvalueconfig", ".xml");
        ClassLoader loader = new URLClassLoader(new URL[0], getClass().getClassLoader());
        try {
            FileWriter out = new FileWriter(file);
            // Two entries: a working helper for Marker, and one for Square naming a helper class
            // that does not exist.
            out.write("<ccvalueconfig>\n"
                + "<helper targetclass=\"" + Marker.class.getName() + "\" helperclass=\"" + ShapeHelper.class.getName() + "\"/>\n"
                + "<helper targetclass=\"" + Square.class.getName() + "\" helperclass=\"no.such.Helper\"/>\n"
                + "</ccvalueconfig>\n");
            out.close();
            CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance(loader);
            System.setProperty("test.ccvalueconfig", file.getPath());
            // The leading @ names a system property, here holding the temp file path; the missing
            // second path is expected not to throw.
            registry.getConfigLoader().loadMappings(new String[] {"@test.ccvalueconfig", "no/such/config.xml"});
            // The Marker entry also serves its subclass SubMarker.
            assertTrue(registry.getHelper(SubMarker.class, true) instanceof ShapeHelper);
            // the entry whose helper class is missing is skipped
            assertTrue(registry.getHelper(Square.class, false) instanceof DefaultHelper);
            CCValueHelperRegistry.dumpAllRegistries();
        } finally {
            // Clears the property and the registry, and deletes the file, even when an assertion
            // fails.
            System.clearProperty("test.ccvalueconfig");
            CCValueHelperRegistry.removeInstance(loader);
            file.delete();
        }
    }
}
