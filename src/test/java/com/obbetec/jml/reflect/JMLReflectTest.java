/*
 * Checks that JMLReflect builds the same model of two small types whether it reads a folder of
 * class files, a jar, or Java sources it compiles itself. setUp compiles lib.Base into its own
 * folder, then app.Shape and app.Square against it, so every import must be given depDir as class
 * path. checkModel holds the shared expectations; one more test models classes already loaded in
 * the JVM.
 */
package com.obbetec.jml.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLComponent;
import com.obbetec.jml.dom.JMLMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMLReflectTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File depDir, srcDir, classDir;
	private File[] sources;

	@Before
	public void setUp() throws Exception
	{
		depDir = tmp.newFolder("dep");
		// lib.Base lives apart from the app sources, so it is reached only through the class path
		// and never appears among the modelled entities.
		File base = write(tmp.newFolder("depsrc"), "lib/Base.java", "package lib; public class Base { public int size() { return 1; } }");
		compile(depDir, null, base);
		srcDir = tmp.newFolder("src");
		sources = new File[] {
			write(srcDir, "app/Shape.java", "package app; public interface Shape { double area(int scale) throws java.io.IOException; }"),
			write(srcDir, "app/Square.java", "package app; public class Square extends lib.Base implements Shape {"
				+ " public Square(String n) {} public double area(int scale) { return scale; }"
				+ " protected static String[] names(java.util.List l, long[] x) { return null; } }") };
		classDir = tmp.newFolder("classes");
		compile(classDir, depDir, sources);
	}

	static File write(File dir, String path, String text) throws Exception
	{
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static void compile(File out, File cp, File... src)
	{
		// The -cp option is left out when cp is null, as for lib.Base, which needs nothing else.
		String[] args = cp == null ? new String[] { "-d", out.getPath() } : new String[] { "-d", out.getPath(), "-cp", cp.getPath() };
		for (File f : src) args = append(args, f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	/**
	 * Returns a copy one element longer with s at the end; the input array is left unchanged.
	 */
	static String[] append(String[] a, String s)
	{
		String[] r = Arrays.copyOf(a, a.length + 1);
		r[a.length] = s;
		return r;
	}

	static TreeSet signatures(JMLClass c)
	{
		TreeSet ret = new TreeSet();
		JMLMethod[] m = c.getDeclaredMethodList();
		// getSignature(true) yields forms like area(int) : double; the TreeSet sorts them so sets
		// compare regardless of order.
		for (int i = 0; i < m.length; i++) ret.add(m[i].getSignature(true));
		return ret;
	}

	/** The model of app.Square and app.Shape as read back from compiled classes. */
	static void checkModel(JMLComponent comp)
	{
		// Only the two app types are modelled; the superclass lib.Base is referred to by name but
		// not added as an entity.
		assertEquals(new TreeSet(Arrays.asList("app.Shape", "app.Square")), new TreeSet(Arrays.asList(comp.getEntityNamesList())));
		JMLClass square = comp.getClass("app.Square");
		assertEquals("app", square.getPackageName());
		assertEquals("Square", square.getClassName());
		assertEquals("lib.Base", square.getSuperclass().getName());
		assertEquals("app.Shape", square.getImplementList()[0].getName());
		// The constructor and the inherited size method are absent, since only declared methods
		// are listed.
		assertEquals(new TreeSet(Arrays.asList("area(int) : double", "names(java.util.List, long[]) : java.lang.String[]")), signatures(square));
		assertEquals("java.lang.String", square.getConstructorList()[0].getParameterList()[0].getType().getName());
		JMLClass shape = comp.getClass("app.Shape");
		assertTrue(shape.isInterface());
		assertEquals("java.io.IOException", shape.getDeclaredMethodList()[0].getExceptionList()[0].getName());
		// The app package in the default package tree holds exactly the two types.
		assertEquals(2, comp.getDefaultPackage().getPackage("app").getClassList().length);
	}

	@Test
	public void loadClassModelsALoadedClass()
	{
		JMLClass crc = JMLReflect.loadClass(java.util.zip.CRC32.class);
		assertEquals("java.util.zip", crc.getPackageName());
		assertEquals("CRC32", crc.getShortName());
		assertTrue(signatures(crc).contains("update(byte[], int, int) : void"));
		JMLClass run = JMLReflect.loadClass(Runnable.class);
		assertTrue(run.isInterface());
		assertEquals("[run() : void]", signatures(run).toString());
	}

	@Test
	public void importClassFilesReadsAFolderOfClasses() throws Exception
	{
		JMLComponent comp = new JMLComponent();
		// depDir is passed as class path so the superclass lib.Base can be resolved.
		JMLReflect.importClassFiles(comp, classDir, new File[] { depDir }, null, null);
		checkModel(comp);
	}

	@Test
	public void importAndDynamicLoadOfAJar() throws Exception
	{
		File jar = new File(tmp.getRoot(), "app.jar");
		// The jar has no manifest and holds only the two app class files.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String name : new String[] { "app/Shape.class", "app/Square.class" })
		{
			out.putNextEntry(new ZipEntry(name));
			out.write(Files.readAllBytes(new File(classDir, name).toPath()));
		}
		out.close();

		JMLComponent comp = new JMLComponent();
		JMLReflect.importJarFile(comp, jar, new File[] { depDir }, null, null);
		checkModel(comp);

		JMLComponent dyn = new JMLComponent();
		JMLReflect.dynamicLoadJarFile(dyn, jar, new File[] { depDir }, null);
		// Dynamic loading models classes only on request: none right after loading, one after
		// getClass, and an unknown name gives null.
		assertEquals(0, dyn.getClassCount());
		assertEquals("app.Square", dyn.getClass("app.Square").getName());
		assertEquals(1, dyn.getClassCount());
		assertNull(dyn.getClass("app.Missing"));
	}

	@Test
	public void importJavaFilesCompilesAgainstTheClasspath() throws Exception
	{
		// The relative folder ~jml-temp-dir is removed in finally even if the import throws, and
		// the last assertion checks that it is gone.
		File work = new File("~jml-temp-dir");
		JMLComponent comp = new JMLComponent();
		try
		{
			JMLReflect.importJavaFiles(comp, sources, new File[] { depDir }, null, null);
		}
		finally
		{
			JMLReflect.delete(work);
		}
		checkModel(comp);
		assertFalse(work.exists());
	}
}
