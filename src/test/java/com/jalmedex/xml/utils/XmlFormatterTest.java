/*
 * Tests XmlFormatter both from its command line, which writes an indented copy of a file, and
 * through formatXmlText with a chosen indent string.
 */
package com.jalmedex.xml.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class XmlFormatterTest {

    @Test
    public void mainWritesIndentedCopyKeepingLineBreaks() throws Exception {
        File dir = Files.createTempDirectory("xmlfmt").toFile();
        File f = new File(dir, "in.xml");
        FileWriter w = new FileWriter(f);
        w.write("<root><a x=\"1\">one\ntwo</a><b><c/></b></root>\n");
        w.close();
        // main writes its result to a new file named after the input with ".formatted" added, in
        // the same directory.
        XmlFormatter.main(new String[] {f.getPath()});
        File out = new File(dir, "in.xml.formatted");
        String text = new String(Files.readAllBytes(out.toPath()));
        f.delete();
        out.delete();
        dir.delete();
        // The command line indents with one tab per level, keeps the newline inside the text of a
        // unchanged, and leaves the empty c self-closing.
        assertEquals("<root>\n\t<a x=\"1\">one\ntwo</a>\n\t<b>\n\t\t<c/>\n\t</b>\n</root>", text.trim());
    }

    @Test
    public void formatXmlTextIndents() {
        // The constructor argument is the indent written once per nesting level, here two spaces.
        XmlFormatter fmt = new XmlFormatter("  ");
        assertEquals("<r>\n  <a>v</a>\n</r>", fmt.formatXmlText("<r><a>v</a></r>").trim());
    }
}
