/*
 * Runs the JProject, EjbJar, War and AntTokenSubber tasks from a generated build file through the
 * Ant API, gathering Ant's log in one buffer for failure messages. Each test lays out its input
 * files in a temporary folder and then calls runAnt. runAnt writes build.xml with the given
 * properties, the four taskdefs and the task body in target t, then configures a new Project and
 * runs that target. The jproject test also compiles a library with the system Java compiler and
 * builds its project file with CreateProject. It runs the task twice to check that the second run
 * recompiles only what is out of date.
 */
package com.jalmedex.common.ccbuild.ant.taskdefs;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmedex.common.ccbuild.genproj.CreateProject;
import com.jalmedex.common.ccbuild.genproj.GenProjTest;

/** Runs each task from a build file that taskdefs it, as Ant 1.5.1 would. */
public class CcBuildTasksTest
{
  /**
   * JUnit gives each test a fresh temporary folder and removes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Shared by every runAnt call in a test, so its text holds the output of all runs so far.
   */
  private final ByteArrayOutputStream log = new ByteArrayOutputStream();

  /**
   * Declares the four tasks under the names used in the build bodies; ccwar and tokensub differ
   * from their class names.
   */
  private static final String TASKDEFS =
      "<taskdef name='jproject' classname='" + JProject.class.getName() + "'/>"
    + "<taskdef name='ejbjar' classname='" + EjbJar.class.getName() + "'/>"
    + "<taskdef name='ccwar' classname='" + War.class.getName() + "'/>"
    + "<taskdef name='tokensub' classname='" + AntTokenSubber.class.getName() + "'/>";

  /** Writes build.xml in dir with the given body in target "t" and runs that target. */
  private void runAnt(File dir, String props, String body) throws Exception
  {
    File buildFile = new File(dir, "build.xml");
    write(buildFile, "<project name='t' default='t'>" + props + TASKDEFS
                     + "<target name='t'>" + body + "</target></project>");
    Project p = new Project();
    // The logger sends both normal and error messages at info level and above into the log buffer.
    DefaultLogger logger = new DefaultLogger();
    PrintStream ps = new PrintStream(log, true);
    logger.setOutputPrintStream(ps);
    logger.setErrorPrintStream(ps);
    logger.setMessageOutputLevel(Project.MSG_INFO);
    p.addBuildListener(logger);
    // init must come before the user properties and before the build file is parsed, since it sets
    // up Ant's defaults and core tasks.
    p.init();
    // User properties take precedence over any property of the same name that the build file
    // defines.
    p.setUserProperty("ant.file", buildFile.getAbsolutePath());
    // surefire sets a "basedir" system property, which Ant would take as the project's
    p.setUserProperty("basedir", dir.getAbsolutePath());
    ProjectHelper.configureProject(p, buildFile);
    p.executeTarget("t");
  }

  private static void write(File f, String text) throws Exception
  {
    GenProjTest.write(f, text);
  }

  private static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /**
   * Returns the path of the jar or directory a class was loaded from; it is used to give the IDL
   * compiler its classpath.
   */
  private static String jarOf(Class c) throws Exception
  {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  @Test
  public void jprojectRunsIdlCompileCopyAndRecompilesOnlyWhatIsOutOfDate() throws Exception
  {
    File dir = tmp.getRoot();
    // a library class for the project classpath
    File libSrc = new File(dir, "libsrc/p/Lib.java");
    // Lib is compiled outside the task into libcls, so A, which calls p.Lib.two(), only compiles
    // if the task puts lib.dir on its classpath.
    write(libSrc, "package p; public class Lib { public static int two() { return 2; } }");
    File libCls = new File(dir, "libcls");
    libCls.mkdirs();
    // The compiler returns 0 on success; null streams mean the standard ones.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                 "-d", libCls.getPath(), libSrc.getPath()));
    // B refers to A, so A must be found while B compiles; the XML and IDL files give the task
    // resources and an interface to process.
    write(new File(dir, "src/com/x/A.java"), "package com.x; public class A { int v = p.Lib.two(); }");
    write(new File(dir, "src/com/x/B.java"), "package com.x; public class B { A a; }");
    write(new File(dir, "src/conf/app.xml"), "<app/>");
    write(new File(dir, "src/ejb-jar.xml"), "<ejb-jar/>");
    write(new File(dir, "src/idl/Hello.idl"), "module M { interface Hello { string hi(); }; };");
    // the project file as CreateProject writes it, edited as its notes ask
    CreateProject gen = new CreateProject(new File(dir, "core").getPath());
    gen.addBaseDir(new File(dir, "src"));
    gen.generate();
    File projFile = new File(dir, "core.jproject");
    // Three edits are made. The commented-out logger.jar entry is uncommented and pointed at
    // ${lib.dir}. ejb-jar.xml is given type meta-inf. B.java is given type rmi.
    write(projFile, read(projFile)
        .replaceFirst("<!--NOTE[^\\n]*\\n(<file name=\")\\$\\{logger.jar\\}(\" />)\\n-->", "$1\\${lib.dir}$2")
        .replace("\"ejb-jar.xml\" type=\"other\"", "\"ejb-jar.xml\" type=\"meta-inf\"")
        .replace("\"com/x/B.java\"", "\"com/x/B.java\" type=\"rmi\""));
    // idl.class names the JacORB IDL parser, and idl.classpath joins the jars holding it and the
    // CUP runtime.
    String props = "<property name='lib.dir' value='libcls'/>"
        + "<property name='idl.class' value='org.jacorb.idl.parser'/>"
        + "<property name='idl.classpath' value='" + jarOf(org.jacorb.idl.parser.class)
        + File.pathSeparator + jarOf(java_cup.runtime.token.class) + "'/>";
    File out = new File(dir, "out");
    String task = "<jproject basedir='" + dir + "' projfile='core.jproject' destdir='" + out
                + "' idlGenRoot='gen' idlGenPackage='gen'/>";

    // Saved so the test can check that the task leaves java.class.path as it found it.
    String classPath = System.getProperty("java.class.path");
    runAnt(dir, props, task);

    File a = new File(out, "com/x/A.class");
    File b = new File(out, "com/x/B.class");
    assertTrue(log.toString(), a.isFile() && b.isFile());
    // Non-Java files are copied into destdir: app.xml under its own path, and ejb-jar.xml under
    // META-INF because of its meta-inf type.
    assertEquals("<app/>", read(new File(out, "conf/app.xml")));
    assertEquals("<ejb-jar/>", read(new File(out, "META-INF/ejb-jar.xml")));
    assertTrue("idl compiler ran in the project dir", new File(dir, "gen/M/Hello.java").isFile());
    assertEquals(classPath, System.getProperty("java.class.path"));

    // only B is out of date now; A is found on the class path through destdir
    long aTime = a.lastModified();
    // A time of 1000 ms after the epoch makes B's class older than B.java, while A's class stays
    // newer than A.java.
    b.setLastModified(1000);
    runAnt(dir, props, task);
    assertEquals(aTime, a.lastModified());
    assertTrue(b.lastModified() > 1000);
  }

  @Test
  public void ejbJarHoldsBothDescriptorsAndRefusesOtherServers() throws Exception
  {
    File dir = tmp.getRoot();
    // The class file content is not bytecode; the task only has to pack it.
    write(new File(dir, "classes/com/x/Bean.class"), "x");
    write(new File(dir, "ejb-jar.xml"), "<ejb-jar/>");
    write(new File(dir, "ejb-sql.xml"), "<sql/>");
    File jar = new File(dir, "Account.jar");
    // dd and cmp name two descriptors that must both land under META-INF, and server ORCAS is
    // accepted.
    runAnt(dir, "", "<ejbjar jarfile='" + jar + "' basedir='classes' dd='ejb-jar.xml'"
                    + " cmp='ejb-sql.xml' server='ORCAS'/>");
    try (ZipFile z = new ZipFile(jar)) {
      assertNotNull(z.getEntry("META-INF/ejb-jar.xml"));
      assertNotNull(z.getEntry("META-INF/ejb-sql.xml"));
      assertNotNull(z.getEntry("com/x/Bean.class"));
    }
    // Any other server type must fail the build with that message and leave no W.jar behind.
    try {
      runAnt(dir, "", "<ejbjar jarfile='" + new File(dir, "W.jar") + "' basedir='classes'"
                      + " dd='ejb-jar.xml' server='weblogic'/>");
      fail("weblogic accepted");
    }
    catch (BuildException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("Unrecognised EJB server type"));
    }
    assertFalse(new File(dir, "W.jar").exists());
  }

  @Test
  public void warHoldsWebXmlLibsAndClasses() throws Exception
  {
    File dir = tmp.getRoot();
    write(new File(dir, "web/index.html"), "<html/>");
    write(new File(dir, "web.xml"), "<web-app/>");
    write(new File(dir, "classes/com/x/Servlet.class"), "x");
    write(new File(dir, "lib/x/util.jar"), "jar");
    write(new File(dir, "lib/log.jar"), "jar");
    File war = new File(dir, "app.war");
    // lib is a comma-and-space separated list of jars from different directories, each expected
    // flat in WEB-INF/lib under its own file name.
    runAnt(dir, "", "<ccwar jarfile='" + war + "' basedir='web' dd='web.xml'"
                    + " classesDir='classes' lib='lib/x/util.jar, lib/log.jar'/>");
    try (ZipFile z = new ZipFile(war)) {
      assertNotNull(z.getEntry("index.html"));
      assertNotNull(z.getEntry("WEB-INF/web.xml"));
      assertNotNull(z.getEntry("WEB-INF/lib/util.jar"));
      assertNotNull(z.getEntry("WEB-INF/lib/log.jar"));
      assertNotNull(z.getEntry("WEB-INF/classes/com/x/Servlet.class"));
    }
  }

  @Test
  public void tokenSubberReplacesTokensInListedFilesAndDirectories() throws Exception
  {
    File dir = tmp.getRoot();
    // The value of @URL@ itself holds @HOST@, and the expected app.xml shows both ending as
    // localhost.
    write(new File(dir, "tokens.properties"), "@HOST@=localhost\n@URL@=http://@HOST@:8080\n");
    write(new File(dir, "root/conf/app.xml"), "<a url='@URL@' host='@HOST@'/>");
    write(new File(dir, "root/etc/one.txt"), "@HOST@ @HOST@");
    write(new File(dir, "root/etc/sub/deep.txt"), "@HOST@");
    // The list has a padded entry, a blank line, the directory etc and a name that does not exist,
    // and the task is expected to finish regardless.
    write(new File(dir, "files.txt"), "  conf/app.xml \n\netc\nmissing.txt\n");
    runAnt(dir, "", "<tokensub tokensFile='" + new File(dir, "tokens.properties")
                    + "' filelistFile='" + new File(dir, "files.txt")
                    + "' subRootDir='" + new File(dir, "root") + "'/>");
    assertEquals("<a url='http://localhost:8080' host='localhost'/>",
                 read(new File(dir, "root/conf/app.xml")));
    assertEquals("localhost localhost", read(new File(dir, "root/etc/one.txt")));
    // Files directly in the listed etc directory are replaced, but deep.txt in etc/sub is left as
    // it was.
    assertEquals("@HOST@", read(new File(dir, "root/etc/sub/deep.txt")));
    assertTrue(log.toString().contains("Finished Token Substitution task."));
  }

  @Test
  public void antTokenSubberMainRunsWithoutAnAntProject() throws Exception
  {
    // main reads fixed "c:/..." paths, which are relative names on this system
    File dir = tmp.getRoot();
    write(new File(dir, "c:/develop/test/tokens.properties"), "@X@=done\n");
    write(new File(dir, "c:/develop/test/filelist.txt"), "f.txt\n");
    // The files are placed under dir because runMain starts the JVM with dir as its working
    // directory.
    write(new File(dir, "c:/test/releaseconfig/f.txt"), "@X@");
    assertEquals(0, GenProjTest.runMain(dir, AntTokenSubber.class.getName()));
    assertEquals("done", read(new File(dir, "c:/test/releaseconfig/f.txt")));
  }
}
