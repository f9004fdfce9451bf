/*
 * Tests the file, type-conversion and map helpers in this package through their public calls, each
 * in its own method. The file test works inside one temporary directory and removes what is left
 * in a finally block. The type test checks value conversion and the class-name descriptors used
 * for arrays. The map test uses the nested Entry class as the element type for arrays built from a
 * map.
 */
package com.jalmedex.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void fileCopyTextObjectsAndCleanDirectory() throws Exception {
        // Every file in this test lives under this temporary directory, so the finally block can
        // remove what cleanDirectory leaves behind.
        File dir = Files.createTempDirectory("t3utils").toFile();
        try {
            File text = new File(dir, "a.txt");
            FileUtilities.writeText(text, "hello\nworld");
            // Neither sub nor sub/deeper exists yet, so the readText check below passes only if
            // copyFile creates the missing parent directories.
            File copy = new File(dir, "sub/deeper/b.txt");
            FileUtilities.copyFile(text, copy);
            assertEquals("hello\nworld", FileUtilities.readText(copy));

            ArrayList list = new ArrayList();
            list.add("x");
            list.add(new Integer(3));
            File obj = new File(dir, "objs/list.ser");
            FileUtilities.saveObjectToFile(list, obj);
            assertEquals(list, FileUtilities.readObjectFromFile(obj));
            // A missing file must raise FileNotFoundException rather than return null.
            try {
                FileUtilities.readObjectFromFile(new File(dir, "missing.ser"));
                fail("missing file read");
            } catch (java.io.FileNotFoundException expected) {
            }

            // With true, cleanDirectory goes into subdirectories and deletes their files but keeps
            // the directories; the checks below show both effects.
            assertTrue(FileUtilities.cleanDirectory(dir, true));
            assertFalse(text.exists());
            assertFalse(copy.exists());
            assertTrue(new File(dir, "sub/deeper").isDirectory());
        } finally {
            // The directories are deleted innermost first because File.delete fails on a directory
            // that still has entries.
            new File(dir, "sub/deeper").delete();
            new File(dir, "sub").delete();
            new File(dir, "objs").delete();
            dir.delete();
        }
    }

    @Test
    public void convertValueAndArrayDescriptors() {
        // The target may be a primitive class; the int result comes back boxed as an Integer, and
        // "1" counts as true for Boolean.
        assertEquals(new Integer(42), TypeUtils.convertValue("42", int.class));
        assertEquals(Boolean.TRUE, TypeUtils.convertValue("1", Boolean.class));
        assertEquals("7", TypeUtils.convertValue(new Long(7), String.class));
        assertEquals(new BigDecimal("1.5"), TypeUtils.convertValue("1.5", BigDecimal.class));
        // A null value stays null whatever the target class is.
        assertNull(TypeUtils.convertValue(null, Long.class));
        try {
            // A target type with no conversion, such as Date here, raises
            // IllegalArgumentException.
            TypeUtils.convertValue("x", java.util.Date.class);
            fail("Date converted");
        } catch (IllegalArgumentException expected) {
        }

        // Each call removes one array level from a descriptor: "[I" gives "int", an "L...;"
        // element gives the bare class name, "[[L...;" gives "[L...;", and a name that is not an
        // array gives null.
        assertEquals("int", TypeUtils.getArrayComponentType("[I"));
        assertEquals("java.lang.String", TypeUtils.getArrayComponentType("[Ljava.lang.String;"));
        assertEquals("[Ljava.lang.String;", TypeUtils.getArrayComponentType("[[Ljava.lang.String;"));
        assertNull(TypeUtils.getArrayComponentType("java.lang.String"));
        assertEquals("[I", TypeUtils.getArrayOfType("int"));
        assertEquals("[[Ljava.lang.String;", TypeUtils.getArrayOfType("[Ljava.lang.String;"));
        // Boxing reaches through every array level, so int[][] becomes Integer[][].
        assertEquals(Integer[][].class, TypeUtils.primtiveToObjectClass(int[][].class));
        assertEquals(String[][].class, TypeUtils.componentToArrayClass(String[].class));
    }

    /**
     * Element class passed to MapUtil, with the lower-case getkey and getvalue getters that the
     * round trip below reads.
     */
    public static class Entry {
        private final Object key, value;
        public Entry(Object key, Object value) { this.key = key; this.value = value; }
        public Object getkey() { return key; }
        public Object getvalue() { return value; }
    }

    @Test
    public void mapToEntriesAndBack() {
        Map m = new HashMap();
        m.put("a", new Integer(1));
        m.put("b", new Integer(2));
        MapUtil util = new MapUtil(Entry.class);
        // The array holds one Entry per map key, so two keys give length 2, and toMap rebuilds an
        // equal map.
        Entry[] entries = (Entry[])util.toArray(m);
        assertEquals(2, entries.length);
        assertEquals(m, util.toMap(entries));
        // A class that is not a usable entry class, and an argument that is not an array, both
        // give null instead of an exception.
        assertNull(MapUtil.mapToMapEntry(m, String.class));
        assertNull(MapUtil.mapEntryToMap("not an array"));
    }
}
