/*
 * Tests CCSAXParser as a command-line event printer and as a SAX parser that passes events to a
 * content handler. The handler tests read parser.getNamespaces() inside startElement, so they see
 * the namespace scope in force at that element. The inputs cover prefixes, a default namespace,
 * entity and character references, single and double quotes, spaces around "=", and documents that
 * must be refused.
 */
package com.jalmedex.xml.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CCSAXParserTest {

    @Test
    public void mainPrintsEventsOfFile() throws Exception {
        File dir = Files.createTempDirectory("ccsax").toFile();
        File f = new File(dir, "in.xml");
        FileWriter w = new FileWriter(f);
        // The input has a bound prefix, an empty attribute value and an escaped "<" in the text
        // content.
        w.write("<?xml version=\"1.0\"?>\n<r xmlns:p=\"urn:p\"><p:a x=\"\">t&lt;x</p:a></r>\n");
        w.close();
        PrintStream old = System.out;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bout, true));
        try {
            // main takes a file path and prints one line for each SAX event to System.out, which
            // is captured here.
            CCSAXParser.main(new String[] {f.getPath()});
        } finally {
            System.setOut(old);
            f.delete();
            dir.delete();
        }
        String out = bout.toString();
        assertTrue(out, out.contains("startPrefixMapping: prefix='p', uri='urn:p'"));
        // Each attribute is printed as {uri,localName,qName,"value"}; x has no prefix, so its URI
        // is empty.
        assertTrue(out, out.contains("startElement: uri='urn:p', localName='a', qName='p:a', attrs=[{'',x,x,\"\"}]"));
        // "&lt;" is reported as a literal "<" in the characters event.
        assertTrue(out, out.contains("characters: 't<x'"));
        // endDocument must be the last event printed.
        assertTrue(out, out.trim().endsWith("endDocument"));
    }

    @Test
    public void feedsHandlerWithResolvedNamespaces() throws Exception {
        final List events = new ArrayList();
        final CCSAXParser parser = new CCSAXParser();
        // The handler records each element's expanded name, its attributes and the default
        // namespace in force at that element.
        parser.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String local, String qName, Attributes atts) {
                StringBuffer sb = new StringBuffer("{" + uri + "}" + local);
                for (int i = 0; i < atts.getLength(); i++) {
                    sb.append(" {" + atts.getURI(i) + "}" + atts.getLocalName(i) + "=[" + atts.getValue(i) + "]");
                }
                sb.append(" default=" + parser.getNamespaces().getDefaultNamespace());
                events.add(sb.toString());
            }
            public void endDocument() {
                events.add("end");
            }
        });
        // The attribute value mixes text with the character reference "&#65;", and the document
        // uses both single and double quotes.
        parser.parse(new StringReader("<a:r xmlns='urn:d' xmlns:a='urn:a'><a:c a:k='v&#65;' e=\"\" f='q'/></a:r>"));
        assertEquals("{urn:a}r default=urn:d", events.get(0));
        // Unprefixed attributes get an empty namespace even though a default namespace is in
        // scope, while the prefixed a:k gets urn:a; "&#65;" decodes to "A".
        assertEquals("{urn:a}c {urn:a}k=[vA] {}e=[] {}f=[q] default=urn:d", events.get(1));
        assertEquals("end", events.get(2));

        try {
            // An element prefix with no xmlns binding must raise SAXException.
            parser.parseText("<x:r/>");
            fail("unbound prefix accepted");
        } catch (org.xml.sax.SAXException expected) {
        }
    }

    @Test
    public void readsWellFormedXmlInEveryAllowedShape() throws Exception {
        final List events = new ArrayList();
        final CCSAXParser parser = new CCSAXParser();
        parser.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String local, String qName, Attributes atts) {
                StringBuffer sb = new StringBuffer("{" + uri + "}" + local);
                for (int i = 0; i < atts.getLength(); i++) {
                    sb.append(" " + atts.getLocalName(i) + "=[" + atts.getValue(i) + "]");
                }
                events.add(sb + " default=" + parser.getNamespaces().getDefaultNamespace());
            }
            public void endPrefixMapping(String prefix) {
                events.add("end " + prefix);
            }
        });
        // Spaces around "=" are allowed, and the value of e holds a raw newline.
        parser.parse(new StringReader("<a:r xmlns:a = 'urn:a' xmlns =\"urn:d\"><c k = 'v' e=\"x\ny\"/></a:r>"));
        // The raw newline in e becomes a space. The unprefixed c takes the default urn:d. The
        // prefix mappings end after the elements, the a prefix first and then the empty default
        // prefix.
        assertEquals("[{urn:a}r default=urn:d, {urn:d}c k=[v] e=[x y] default=urn:d, end a, end ]", events.toString());

        char[] slice = "xx<r/>yy".toCharArray();
        events.clear();
        // Only the 4 chars from offset 2, "<r/>", are parsed; the "xx" and "yy" around them are
        // ignored.
        parser.parseChars(slice, 2, 4);
        // With no xmlns declarations the element URI is empty and the default namespace is null.
        assertEquals("[{}r default=null]", events.toString());

        events.clear();
        // A colon in text content is not read as a prefix, so no unbound-prefix error occurs.
        parser.parseText("<a>:x</a>");
        assertEquals("[{}a default=null]", events.toString());

        try {
            // Input that ends while elements are still open must raise SAXException.
            parser.parseText("<r><c>");
            fail("document with open elements accepted");
        } catch (org.xml.sax.SAXException expected) {
        }
    }
}
