/*
 * Tests GenProj by running its main in a separate JVM, since main ends the process, and then
 * parsing the core.jproject file it writes. The static helpers runMain and write are also used by
 * CcBuildTasksTest. runMain starts a main in a given directory, and write writes a UTF-8 file
 * after creating its parent directories.
 */
package com.jalmedex.common.ccbuild.genproj;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenProjTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs a class's main in a new JVM (main calls System.exit) in dir; returns exit code. */
  public static int runMain(File dir, String mainClass, String... args) throws Exception
  {
    List<String> cmd = new ArrayList<String>();
    // Uses the java launcher of the running JVM and its class path, so the child process sees the
    // same classes as the test.
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(mainClass);
    for (String a : args) cmd.add(a);
    // Merging stderr into stdout and reading it all to the end keeps the child from blocking on a
    // full pipe before waitFor.
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    try (InputStream in = p.getInputStream()) { in.readAllBytes(); }
    return p.waitFor();
  }

  public static void write(File f, String text) throws Exception
  {
    // f must carry a directory part, since getParentFile is used without a check.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void genProjListsTheFilesOfEveryBaseFolderInReadableXml() throws Exception
  {
    File dir = tmp.getRoot();
    // src gets a source file, a compiled class and a CVS entry, and res gets one resource; only
    // A.java and app.xml are expected in the listing.
    write(new File(dir, "src/com/x/A.java"), "package com.x; class A {}");
    write(new File(dir, "src/com/x/A.class"), "");
    write(new File(dir, "src/CVS/Entries"), "");
    write(new File(dir, "res/conf/app.xml"), "<app/>");

    // The arguments are -v, the project name, and then the base folders, each expected as its own
    // section.
    assertEquals(0, runMain(dir, GenProj.class.getName(), "-v", "core", "src", "res"));

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                         .parse(new File(dir, "core.jproject"));
    assertEquals("core", doc.getDocumentElement().getAttribute("name"));
    NodeList sections = doc.getElementsByTagName("section");
    assertEquals(2, sections.getLength());
    StringBuilder seen = new StringBuilder();
    for (int i = 0; i < sections.getLength(); i++) {
      Element s = (Element) sections.item(i);
      NodeList files = s.getElementsByTagName("file");
      for (int j = 0; j < files.getLength(); j++) {
        Element f = (Element) files.item(j);
        // Records root:name:type per file so one string can be searched; a .java file has an empty
        // type, which puts a space straight after the colon.
        seen.append(s.getAttribute("root")).append(':').append(f.getAttribute("name"))
            .append(':').append(f.getAttribute("type")).append(' ');
      }
    }
    String listed = seen.toString();
    assertTrue(listed, listed.contains("src:com/x/A.java: "));
    assertTrue(listed, listed.contains("res:conf/app.xml:other "));
    assertFalse(listed, listed.contains("A.class") || listed.contains("Entries"));
  }
}
