/*
 * Round-trips CCValue trees through CCValueXmlFormatter and CCValueSAXParser. An Order object
 * graph is used, with an escaped string, a negative infinity, a String array and a nested Item. It
 * is formatted with SOAP encoding and type info, parsed, and reformatted to identical text. It is
 * also written as plain XML and rebuilt only through getValueAs with the target class. Further
 * tests cover shared values written once and reached by href, the formatter's demo main, settings
 * staying fixed across format calls, and the parser skipping Body elements marked root='0'.
 */
package com.jalmedex.ccvalue.xml.parser;

import static org.junit.Assert.*;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.xml.formatter.CCValueXmlFormatter;
import com.jalmedex.xml.Namespaces;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * CCValue trees written by CCValueXmlFormatter and read back by CCValueSAXParser.
 */
public class CCValueXmlRoundTripTest {

    /**
     * SOAP 1.1 envelope and encoding namespaces, used to mark a tree's root as a SOAP Body in the
     * SOAP encoding.
     */
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * Fields have no accessors, so these round trips only pass if conversion reaches the fields
     * themselves.
     */
    public static class Order {
        String id;
        int quantity;
        double price;
        boolean paid;
        String[] tags;
        Item item;
    }

    public static class Item {
        String label;
        long code;
    }

    static Order order() {
        Order o = new Order();
        // The id holds <, > and &, which the formatter must escape and the parser must restore.
        o.id = "A<1>&";
        o.quantity = 3;
        // A non-finite double checks that the value survives being written as text and read back.
        o.price = Double.NEGATIVE_INFINITY;
        o.paid = true;
        o.tags = new String[] {"x", "y"};
        o.item = new Item();
        o.item.label = "pen";
        o.item.code = 99L;
        return o;
    }

    /**
     * Compares field by field because Order has no equals; a delta of 0 still accepts two equal
     * infinities.
     */
    static void assertOrder(Order o) {
        assertEquals("A<1>&", o.id);
        assertEquals(3, o.quantity);
        assertEquals(Double.NEGATIVE_INFINITY, o.price, 0);
        assertTrue(o.paid);
        assertTrue(Arrays.asList(o.tags).toString(), Arrays.equals(new String[] {"x", "y"}, o.tags));
        assertEquals("pen", o.item.label);
        assertEquals(99L, o.item.code);
    }

    /**
     * Builds a fresh formatter for each call; typeInfo switches schema type attributes and Java
     * type attributes together.
     */
    static String format(CCValue value, boolean soapEnc, boolean typeInfo) throws Exception {
        CCValueXmlFormatter formatter = new CCValueXmlFormatter();
        formatter.setUseSoapEncEncoding(soapEnc);
        formatter.setIncludeTypeInfo(typeInfo);
        formatter.setIncludeJavaTypeInfo(typeInfo);
        return formatter.format(value, new Namespaces());
    }

    @Test
    public void javaObjectThroughSoapEncodedXmlAndBack() throws Exception {
        String xml = format(CCValueFactory.getCCValue("order", order()), true, true);
        // With SOAP encoding an int field carries xsi:type xsd:int, and an array carries
        // SOAP-ENC:arrayType with its length, here xsd:string[2] for the two tags.
        assertTrue(xml, xml.indexOf("xsi:type=\"xsd:int\">3</quantity>") > 0);
        assertTrue(xml, xml.indexOf("SOAP-ENC:arrayType=\"xsd:string[2]\"") > 0);
        assertTrue(xml, xml.indexOf("&lt;1&gt;&amp;") > 0);

        CompoundValue parsed = (CompoundValue) new CCValueSAXParser().parse(xml);
        assertEquals("order", parsed.getName());
        // The Java type attributes let the parser name Order, Integer and the String array class
        // without being given a target type.
        assertEquals(Order.class.getName(), parsed.getJavaTypeName());
        assertEquals("java.lang.Integer", parsed.getMemberRepresentation("quantity").getJavaTypeName());
        assertEquals("[Ljava.lang.String;", parsed.getMemberRepresentation("tags").getJavaTypeName());
        // Reformatting the parsed tree must reproduce the same text, so parsing keeps the names,
        // the order and the types.
        assertEquals(xml, format(parsed, true, true));
        assertOrder((Order) parsed.getValue());
    }

    @Test
    public void plainXmlWithoutTypesReadsBackThroughTheTargetType() throws Exception {
        String xml = format(CCValueFactory.getCCValue("order", order()), false, false);
        // With type info off, no attribute ending in type= is written, and the array becomes
        // repeated tags elements.
        assertEquals(-1, xml.indexOf("type="));
        assertTrue(xml, xml.indexOf("<tags>x</tags><tags>y</tags>") > 0);
        CCValue parsed = new CCValueSAXParser().parse(xml);
        // Without type attributes the parsed value has no Java type name, so Order must be
        // supplied to getValueAs.
        assertNull(parsed.getJavaTypeName());
        assertOrder((Order) CCValueFactory.getValueAs(parsed, Order.class));
    }

    @Test
    public void multiReferencesAreWrittenOnceAndResolvedOnParsing() throws Exception {
        // A single compound value is referenced twice, by members ref0 and ref1 of data.
        CompoundValue shared = CCValueFactory.getCompoundValue();
        shared.setMemberValue("label", "shared");
        CompoundValue data = CCValueFactory.getCompoundValue();
        data.setName("data");
        for (int i = 0; i < 2; i++) {
            CCValueReference ref = CCValueFactory.getProvider().getReferenceValue();
            ref.setName("ref" + i);
            ref.setReferencedValue(shared);
            data.addMemberRepresentation(ref);
        }
        CompoundValue body = CCValueFactory.getCompoundValue();
        body.setName("Body");
        // The root is made a SOAP Body in the SOAP encoding, the setting under which the test
        // expects href and id multi-references.
        body.setNamespaceUri(ENV);
        body.setEncodingUri(ENC);
        body.addMemberRepresentation(data);

        String xml = format(body, true, true);
        assertTrue(xml, xml.indexOf("<ref0 href=\"#ccid0\"/><ref1 href=\"#ccid0\"/>") > 0);
        // The first and last index of id="ccid0" match, so the shared value is written exactly
        // once.
        assertEquals(xml, xml.indexOf("id=\"ccid0\""), xml.lastIndexOf("id=\"ccid0\""));

        CompoundValue parsed = (CompoundValue) new CCValueSAXParser().parse(xml);
        // Once the references are resolved, the Body holds only data as its member.
        assertEquals(1, parsed.getMemberCount());
        CompoundValue parsedData = (CompoundValue) parsed.getMemberRepresentation("data");
        CCValue ref0 = parsedData.getMemberRepresentation("ref0");
        CCValue ref1 = parsedData.getMemberRepresentation("ref1");
        assertTrue(ref0 instanceof CCValueReference);
        // Both references resolve to the same instance, not to two copies.
        assertSame(((CCValueReference) ref0).getReferencedValue(), ((CCValueReference) ref1).getReferencedValue());
        // A parsed reference can be cast to CompoundValue and read as the value it refers to.
        assertEquals("shared", ((CompoundValue) ref1).getMemberValue("label"));
    }

    @Test
    public void demoMainPrintsBothForms() throws Exception {
        // System.out is swapped for a buffer so that main's printout can be searched, and it is
        // restored in finally so later tests still print.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CCValueXmlFormatter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        // The demo prints a SOAP-encoded form with an anyType array of three and a second form
        // labelled NOT SOAP-ENC.
        assertTrue(text, text.indexOf("SOAP-ENC:arrayType=\"xsd:anyType[3]\"") > 0);
        assertTrue(text, text.indexOf("NOT SOAP-ENC:") > 0);
        assertTrue(text, text.indexOf("xsi:type=\"xsd:string\">this is string 2</example:array>") > 0);
    }

    @Test
    public void formatterSettingsHoldForEveryDocument() throws Exception {
        CompoundValue body = CCValueFactory.getCompoundValue();
        body.setName("Body");
        body.setNamespaceUri(ENV);
        body.setMemberValue("id", "7");
        CCValueXmlFormatter formatter = new CCValueXmlFormatter();
        // A 1999 schema version, no SOAP encoding, qualified elements and a default namespace of
        // urn:t must all show in the output.
        formatter.setXsdSchemaVersion("http://www.w3.org/1999/XMLSchema");
        formatter.setUseSoapEncEncoding(false);
        formatter.setElementFormQualified(true);
        formatter.setSchemaNamespace("urn:t");
        String first = formatter.format(body, new Namespaces());
        assertTrue(first, first.indexOf("=\"http://www.w3.org/1999/XMLSchema\"") > 0);
        assertTrue(first, first.indexOf(" xmlns=\"urn:t\"") > 0);
        // A second format call with fresh Namespaces must give the same text, so formatting leaves
        // the formatter's settings unchanged.
        assertEquals(first, formatter.format(body, new Namespaces()));
    }

    @Test
    public void bodyRootFollowsElementsMarkedAsNoRoot() throws Exception {
        // extra carries SOAP-ENC root='0', so the parser must take main as the Body's only member.
        String xml = "<e:Body xmlns:e='" + ENV + "' xmlns:c='" + ENC + "' e:encodingStyle='" + ENC + "'>"
            + "<extra c:root='0'><v>1</v></extra><main><v>2</v></main></e:Body>";
        CompoundValue parsed = (CompoundValue) new CCValueSAXParser().parse(xml);
        assertEquals(1, parsed.getMemberCount());
        assertNotNull(parsed.getMemberRepresentation("main"));
    }
}
