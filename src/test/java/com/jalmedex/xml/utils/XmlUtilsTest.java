package com.jalmedex.xml.utils;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QName;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.writer.Dom2Writer;

public class XmlUtilsTest {

    @Test
    public void cleanStringAndCleanXml() {
        assertEquals("&#x20;a &lt;b&gt; &amp; &quot;c&apos;&#xa;&#x20;", XmlUtils.cleanString(" a <b> & \"c'\n "));
        String plain = "plain text";
        assertSame(plain, XmlUtils.cleanString(plain));
        char[] xml = "a\u0001b\uFFFEc\t".toCharArray();
        XmlUtils.cleanXml(xml);
        assertEquals("a b c\t", new String(xml));
    }

    @Test
    public void domJobs() throws Exception {
        DocumentBuilder builder = DOMUtils.leaseDocumentBuilder();
        Document doc = builder.parse(new InputSource(new StringReader(
            "<p:root xmlns:p='urn:p' xmlns='urn:d' targetNamespace='urn:t'><child><p:leaf a='1'/></child></p:root>")));
        DOMUtils.releaseDocumentBuilder(builder);
        assertSame(builder, DOMUtils.leaseDocumentBuilder());
        DOMUtils.releaseDocumentBuilder(builder);

        Element leaf = (Element) doc.getElementsByTagNameNS("urn:p", "leaf").item(0);
        assertEquals("/root/child/leaf", XPathUtils.pathToElement(leaf));
        assertEquals(new QName("urn:p", "leaf"), DOMUtils.getQName(leaf));

        DOMNamespaces ns = new DOMNamespaces(leaf, true);
        assertEquals("urn:p", ns.getNamespaceUri("p"));
        assertEquals("urn:d", ns.getDefaultNamespace());
        assertEquals("urn:t", ns.getTargetNamespace());

        // QName conversions between "uri:local" and "tag:local"
        assertEquals("urn:p:leaf", QName.getUriQNameFromTagQName("p:leaf", ns));
        assertEquals("p:leaf", QName.getTagQNameFromUriQName("urn:p:leaf", ns, null));
        Namespaces child = new Namespaces(ns);
        StringBuffer add = new StringBuffer();
        assertEquals("cc1:x", QName.getTagQNameFromUriQName("urn:new:x", child, add));
        assertEquals("xmlns:cc1=\"urn:new\"", add.toString());
        assertEquals("urn:new", child.getNamespaceUri("cc1"));
        assertNull(ns.getNamespaceUri("cc1"));
        assertEquals(new QName("urn:p", "leaf"), new QName("p:leaf", ns));
        assertEquals("p:leaf", new QName("urn:p", "leaf").toString(ns, false));
        try {
            QName.getUriQNameFromTagQName("zz:leaf", ns);
            fail("unknown prefix resolved");
        } catch (IllegalArgumentException expected) {
        }

        StringWriter out = new StringWriter();
        new Dom2Writer().print(doc, out);
        assertTrue(out.toString(), out.toString().contains(">\n  <child>\n    <p:leaf a=\"1\"/>\n  </child>\n</p:root>"));
    }
}
