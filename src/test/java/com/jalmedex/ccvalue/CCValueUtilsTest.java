/*
 * Checks two helpers of CCValueUtils. The first maps a Java class to a schema type name, with or
 * without a namespace prefix. The second is a wrapper that carries a serializable object through
 * Java serialization and refuses other objects when it is built.
 */
package com.jalmedex.ccvalue;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CCValueUtilsTest {

    @Test
    public void mapClassToXsdType() {
        assertEquals("xsd:int", CCValueUtils.mapClassToXsdType("xsd", Integer.class));
        // A primitive class is expected to map the same way as its wrapper class.
        assertEquals("xsd:int", CCValueUtils.mapClassToXsdType("xsd", int.class));
        // With a null prefix the bare local name is expected, with no colon; Character maps to
        // string and java.sql.Date to date.
        assertEquals("string", CCValueUtils.mapClassToXsdType(null, Character.class));
        assertEquals("date", CCValueUtils.mapClassToXsdType(null, java.sql.Date.class));
        assertEquals("xsd:Struct", CCValueUtils.mapClassToXsdType("xsd", CompoundValue.class));
        // A class with no mapping, or a null class, yields null rather than throwing.
        assertNull(CCValueUtils.mapClassToXsdType("xsd", Object.class));
        assertNull(CCValueUtils.mapClassToXsdType("xsd", (Class) null));
    }

    @Test
    public void serializableWrapperCarriesTheObject() throws Exception {
        // The list and both of its elements, a String and an Integer, are serializable, so
        // wrapping must succeed.
        List list = new ArrayList(Arrays.asList(new Object[] {"a", new Integer(1)}));
        CCValueUtils.SerializableWrapper wrapper = new CCValueUtils.SerializableWrapper(list);
        assertEquals(list, wrapper.getWrappedObject());

        // The wrapper is written to a byte array and read back, so the copy checked below comes
        // from deserialization and not from the same instance.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(wrapper);
        out.close();
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(list, ((CCValueUtils.SerializableWrapper) copy).getWrappedObject());

        // Wrapping a plain Object must throw IOException from the constructor itself, before any
        // stream is involved.
        try {
            new CCValueUtils.SerializableWrapper(new Object());
            fail("a non-serializable object cannot be wrapped");
        } catch (IOException expected) {
        }
    }
}
