package com.obbetec.jxl.helper;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;
import com.obbetec.jxl.event.JXLDocumentListener;

public class JXLHelperTest {

    private static final String XML =
        "<?xml version=\"1.0\"?>\n<conf><item id=\"a\">one</item><item id=\"b\">two</item><group><leaf>x &amp; y</leaf></group></conf>";

    @Test
    public void readChangeAndWriteDocument() throws Exception {
        File dir = Files.createTempDirectory("jxl").toFile();
        try {
            File xml = new File(dir, "conf.xml");
            FileWriter w = new FileWriter(xml);
            w.write(XML);
            w.close();
            File jar = new File(dir, "lib.jar");
            JarOutputStream jout = new JarOutputStream(new FileOutputStream(jar));
            jout.putNextEntry(new ZipEntry("data/conf.xml"));
            jout.write(XML.getBytes("UTF-8"));
            jout.close();

            JXLDocument fromStream = JXLHelper.readDocument(new ByteArrayInputStream(XML.getBytes("UTF-8")), false);
            JXLDocument fromJar = JXLHelper.readDocument(jar, "data/conf.xml", false);
            assertNull(JXLHelper.readDocument(jar, "data/missing.xml", false));
            JXLDocument doc = JXLHelper.readDocument(xml, false);
            assertEquals(JXLHelper.stringify(fromStream.getDocumentElement()), JXLHelper.stringify(doc.getDocumentElement()));
            assertEquals(JXLHelper.stringify(fromJar.getDocumentElement()), JXLHelper.stringify(doc.getDocumentElement()));

            JXLElement root = doc.getDocumentElement();
            assertEquals("conf", root.getName());
            assertEquals(3, root.getChildCount());
            assertEquals("two", root.getElement("item", "id", "b").getText());
            assertEquals("x & y", root.getElementText("group/leaf"));
            assertEquals(2, root.getElementList("item").length);
            assertTrue(root.getElement("group/leaf").hasAncestor("conf"));

            final List changed = new ArrayList();
            doc.addDocumentListener(new JXLDocumentListener() {
                public void elementChanged(JXLElement e) {
                    changed.add(e.getName());
                }
            });
            root.getElement("item").setAttribute("id", "z");
            root.setElementText("added", "new");
            root.getElement("group").createElement("leaf", "second");
            root.getElement("group").insertBefore("first");
            root.getElement("item", "id", "b").removeElement();
            assertEquals("[item, conf, conf, group, group, conf, conf]", changed.toString());

            File out = new File(dir, "out.xml");
            JXLHelper.writeDocument(doc, out);
            JXLElement back = JXLHelper.readDocument(out, false).getDocumentElement();
            assertEquals("z", back.getFirstElement().getAttribute("id"));
            assertEquals("new", back.getElementText("added"));
            assertEquals("first", back.getElementList()[1].getName());
            assertEquals(2, back.getElementList("group/leaf").length);
            assertEquals(1, back.getElementList("item").length);

            try {
                JXLHelper.readDocument(new ByteArrayInputStream("<a><b></a>".getBytes()), false);
                fail("bad XML read");
            } catch (JXLException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Error in XML document at line 1"));
            }
        } finally {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) files[i].delete();
            dir.delete();
        }
    }
}
