/*
 * Converts Java objects into CCValue trees with CCValueFactory and back, one test per kind of
 * value. The kinds are scalars with special floating-point values, arrays, JavaBeans, plain
 * objects read by reflection, Enum constants, Choice types, URLs, collections and maps. The small
 * nested classes are the inputs. Most checks go out through getCCValue and back through
 * getValueAs, either directly or through roundTrip.
 */
package com.jalmedex.ccvalue;

import static org.junit.Assert.*;

import com.jalmedex.ccvalue.corehelpers.JavaBeanHelper;
import com.jalmedex.xml.schema.types.Choice;
import com.jalmedex.xml.schema.types.DateTime;
import com.jalmedex.xml.schema.types.Enum;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Java objects to CCValue trees and back through CCValueFactory, one case per helper.
 */
public class CCValueFactoryTest {

    /**
     * getReadOnly has no setter, so the bean test expects only name and count as members.
     */
    public static class Bean {
        private String name;
        private int count;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public String getReadOnly() { return "not written"; }
    }

    /**
     * Fields are package-private, and the transient one is expected to be left out of the
     * converted value.
     */
    public static class Plain {
        String text;
        long number;
        double[] values;
        Plain inner;
        DateTime when;
        transient String skipped;
    }

    /**
     * The tests expect each constant to be keyed by its field name, so BLUE is represented as
     * "BLUE".
     */
    public static class Color implements Enum {
        public static final Color RED = new Color();
        public static final Color BLUE = new Color();
    }

    /**
     * Each setter records which alternative was chosen; the tests expect the converted value to be
     * named after that choice.
     */
    public static class Payment implements Choice {
        private String descriminator;
        private String card;
        private Integer cash;
        public String getDescriminator() { return descriminator; }
        public String getCard() { return card; }
        public void setCard(String card) { this.card = card; descriminator = "Card"; }
        public Integer getCash() { return cash; }
        public void setCash(Integer cash) { this.cash = cash; descriminator = "Cash"; }
    }

    public static class NoPublicConstructor {
        private NoPublicConstructor() { }
    }

    /**
     * Wraps the object in a value named "v", then converts it back to the given type.
     */
    private static Object roundTrip(Object o, Class type) throws CCValueException {
        return CCValueFactory.getValueAs(CCValueFactory.getCCValue("v", o), type);
    }

    @Test
    public void scalarsKeepSpecialFloatingPointValues() throws Exception {
        // A Double is given type index 0 here, while arrays, lists and maps below get 2.
        CCValue inf = CCValueFactory.getCCValue(new Double(Double.POSITIVE_INFINITY));
        assertEquals(0, inf.getTypeIndex());
        assertEquals("INF", inf.getRepresentation());
        assertEquals("java.lang.Double", inf.getJavaTypeName());
        assertEquals(new Double(Double.POSITIVE_INFINITY), inf.getValue());
        assertEquals("-INF", CCValueFactory.getCCValue(new Float(Float.NEGATIVE_INFINITY)).getRepresentation());
        // NaN is checked with isNaN rather than by comparing it to an expected value.
        assertTrue(((Double) roundTrip(new Double(Double.NaN), Double.class)).isNaN());
        assertEquals(new Float(Float.NEGATIVE_INFINITY), roundTrip(new Float(Float.NEGATIVE_INFINITY), Float.class));
        assertEquals(new Integer(42), roundTrip(new Integer(42), Integer.class));
        // A null target type still gives back a Boolean.
        assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE, null));
        assertEquals("text", roundTrip("text", String.class));
        assertEquals(new Date(1234567890123L), roundTrip(new Date(1234567890123L), Date.class));
        // a string representation converts to the requested type
        assertEquals(new Long(7), CCValueFactory.getValueAs(CCValueFactory.getSimpleValue("7"), Long.class));
        // A null object converts back to null even when String is requested.
        assertNull(CCValueFactory.getValueAs(CCValueFactory.getCCValue(null), String.class));
    }

    @Test
    public void arrays() throws Exception {
        CCValue value = CCValueFactory.getCCValue(new int[] {1, 2, 3});
        assertEquals(2, value.getTypeIndex());
        assertEquals(3, ((ArrayValue) value).getSize());
        // The int array comes back as a primitive int[], and the null element of the String array
        // survives the round trip.
        assertTrue(Arrays.equals(new int[] {1, 2, 3}, (int[]) value.getValue()));
        String[] strings = {"a", null, "c"};
        assertTrue(Arrays.equals(strings, (String[]) roundTrip(strings, String[].class)));
    }

    @Test
    public void javaBeanUsesReadWriteProperties() throws Exception {
        // The helper is registered in the registry returned by getInstance() and is not removed
        // afterwards, so it stays there for later tests in the same run.
        CCValueHelperRegistry.getInstance().registerHelper(Bean.class.getName(), new JavaBeanHelper());
        Bean bean = new Bean();
        bean.setName("n");
        bean.setCount(5);
        CompoundValue value = (CompoundValue) CCValueFactory.getCCValue(bean);
        assertEquals(2, value.getMemberCount());
        Bean back = (Bean) value.getValue();
        assertEquals("n", back.getName());
        assertEquals(5, back.getCount());
    }

    @Test
    public void plainFieldsThroughReflection() throws Exception {
        Plain p = new Plain();
        p.text = "outer";
        p.number = 12345678901L;
        p.values = new double[] {1.5, Double.NaN};
        p.skipped = "x";
        p.when = new DateTime(new Date(1234567890123L));
        p.inner = new Plain();
        p.inner.text = "inner";
        CompoundValue value = (CompoundValue) CCValueFactory.getCCValue(p);
        // Member names follow field declaration order, and the transient field is absent.
        assertEquals(Arrays.asList("text", "number", "values", "inner", "when"), list(value));
        // Requesting Object.class still rebuilds a Plain, so the value itself determines the
        // class.
        Plain back = (Plain) CCValueFactory.getValueAs(value, Object.class);
        assertEquals("outer", back.text);
        assertEquals(12345678901L, back.number);
        // Arrays.equals on double[] treats NaN as equal to NaN, so the NaN element can be
        // compared.
        assertTrue(Arrays.equals(p.values, back.values));
        assertEquals(p.when, back.when);
        assertEquals("inner", back.inner.text);
        // inner.inner was null in the input and stays null after conversion.
        assertNull(back.inner.inner);
        assertNull(back.skipped);
    }

    @Test
    public void enumerationByKey() throws Exception {
        CCValue value = CCValueFactory.getCCValue(Color.BLUE);
        assertEquals("BLUE", value.getRepresentation());
        // assertSame shows the constant itself is returned, not a copy.
        assertSame(Color.BLUE, value.getValue());
        assertSame(Color.RED, CCValueFactory.getValueAs(CCValueFactory.getSimpleValue("RED"), Color.class));
    }

    @Test
    public void choiceKeepsOnlyTheChosenProperty() throws Exception {
        Payment payment = new Payment();
        payment.setCash(new Integer(20));
        CCValue value = CCValueFactory.getCCValue(payment);
        // The value takes its name from the discriminator, here "Cash".
        assertEquals("Cash", value.getName());
        Payment back = (Payment) CCValueFactory.getValueAs(value, Payment.class);
        assertEquals("Cash", back.getDescriminator());
        assertEquals(new Integer(20), back.getCash());
        // Only the chosen property is restored, so the card stays null.
        assertNull(back.getCard());
    }

    @Test
    public void urlCollectionAndMap() throws Exception {
        URL url = new URL("http://127.0.0.1:8080/a?b=c");
        assertEquals(url.toExternalForm(), CCValueFactory.getCCValue(url).getRepresentation());
        assertEquals(url, roundTrip(url, URL.class));

        // The list holds mixed element types and a null, and it must convert back unchanged.
        List list = new ArrayList(Arrays.asList(new Object[] {"x", new Integer(3), null}));
        CCValue listValue = CCValueFactory.getCCValue(list);
        assertEquals(2, listValue.getTypeIndex());
        assertEquals(list, listValue.getValue());

        Map map = new HashMap();
        map.put("one", new Integer(1));
        // Keys of different types, a String and an Integer, must both survive the conversion.
        map.put(new Integer(2), "two");
        CCValue mapValue = CCValueFactory.getCCValue(map);
        assertEquals(2, mapValue.getTypeIndex());
        assertEquals(map, CCValueFactory.getValueAs(mapValue, Map.class));
    }

    @Test
    public void classWithoutPublicConstructorIsRefused() throws Exception {
        CompoundValue value = CCValueFactory.getCompoundValue();
        value.setMemberValue("unknown", "member");
        try {
            Object o = CCValueFactory.getValueAs(value, NoPublicConstructor.class);
            fail("expected CCValueException, got " + o);
        } catch (CCValueException e) {
            // The message must contain the text after its start (indexOf > 0), not begin with it.
            assertTrue(e.getMessage(), e.getMessage().indexOf("no constructors found") > 0);
        }
    }

    @Test
    public void freedValueComesBackWithoutItsResolver() throws Exception {
        // The provider keeps freed values for reuse: after free, the next request hands back the
        // same instance with its resolver cleared.
        SimpleValue value = CCValueFactory.getProvider().getSimpleValue();
        value.setResolver(CCValueFactory.getProvider().getResolver());
        ((com.jalmedex.caching.Cacheable) value).free();
        SimpleValue reused = CCValueFactory.getProvider().getSimpleValue();
        assertSame(value, reused);
        assertNull(reused.getResolver());
    }

    /**
     * Collects the member names in the order the iterator returns them.
     */
    private static List list(CompoundValue value) {
        List names = new ArrayList();
        for (java.util.Iterator i = value.memberIterator(); i.hasNext(); ) {
            names.add(i.next());
        }
        return names;
    }
}
