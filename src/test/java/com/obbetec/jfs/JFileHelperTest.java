/*
 * Runs one check against a folder and against a jar built from it, so both JFileHelper file
 * systems must show the same three entries. setUp compiles a one-class app and adds a manifest
 * naming it as main class, plus a text file with a fixed time. check covers listing, reading,
 * unpacking, the main class and class loading.
 */
package com.obbetec.jfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JFileHelperTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] NAMES = { "META-INF/MANIFEST.MF", "app/Hello.class", "docs/note.txt" };
	private File dir;

	@Before
	public void setUp() throws Exception
	{
		dir = tmp.newFolder("fs");
		File src = new File(tmp.newFolder("src"), "Hello.java");
		Files.write(src.toPath(), "package app; public class Hello { }".getBytes("UTF-8"));
		// The system compiler returns 0 on success; ToolProvider gives null on a runtime without a
		// JDK compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
		new File(dir, "META-INF").mkdirs();
		Files.write(new File(dir, NAMES[0]).toPath(), "Manifest-Version: 1.0\nMain-Class: app.Hello\n".getBytes("UTF-8"));
		new File(dir, "docs").mkdirs();
		Files.write(new File(dir, NAMES[2]).toPath(), "hello jfs".getBytes("UTF-8"));
		// A fixed timestamp lets check confirm that unpacking carries the entry's modification
		// time over to the written file.
		new File(dir, NAMES[2]).setLastModified(1000000000000L);
	}

	private void check(File base) throws Exception
	{
		JFileSystem fs = JFileHelper.openFileSystem(base);
		TreeSet names = new TreeSet();
		for (Iterator i = fs.getEntries(); i.hasNext();)
			names.add(((JFileEntry) i.next()).getName());
		// The TreeSet sorts the names, so the expected string does not depend on the order
		// getEntries yields them.
		assertEquals("[META-INF/MANIFEST.MF, app/Hello.class, docs/note.txt]", names.toString());
		assertEquals(3, fs.size());

		JFileEntry note = fs.getEntry("docs/note.txt");
		InputStream in = fs.getInputStream(note);
		assertEquals("hello jfs", new String(in.readAllBytes(), "UTF-8"));
		in.close();

		File out = new File(tmp.getRoot(), "out-" + base.getName());
		// The unpacked file lands directly in out under its last path part, not under a docs
		// folder.
		File unpacked = fs.unpackFileIntoDir("docs/note.txt", out, true);
		assertEquals(new File(out, "note.txt"), unpacked);
		assertEquals("hello jfs", new String(Files.readAllBytes(unpacked.toPath()), "UTF-8"));
		assertEquals(1000000000000L, unpacked.lastModified());
		try
		{
			fs.unpackFile("docs/none.txt", out, null, false);
			throw new AssertionError("missing entry unpacked");
		}
		catch (FileNotFoundException expected)
		{
		}

		assertEquals("app.Hello", fs.getMainClassName());
		ClassLoader cl = fs.getClassLoader();
		assertSame(cl, cl.loadClass("app.Hello").getClassLoader());
		((java.net.URLClassLoader) cl).close();
		fs.close();
		assertEquals("app.Hello", JFileHelper.getMainClassName(base));
	}

	@Test
	public void folderFileSystem() throws Exception
	{
		check(dir);
	}

	@Test
	public void jarFileSystem() throws Exception
	{
		File jar = new File(tmp.getRoot(), "fs.jar");
		// JarOutputStream writes the manifest it is given as its own entry, so the loop starts at
		// index 1 to avoid adding META-INF/MANIFEST.MF twice.
		Manifest mf = new Manifest(new java.io.FileInputStream(new File(dir, NAMES[0])));
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
		for (int i = 1; i < NAMES.length; i++)
		{
			ZipEntry e = new ZipEntry(NAMES[i]);
			// Keeps the jar entry's time equal to the folder file's, which the unpacking check in
			// check expects.
			e.setTime(new File(dir, NAMES[i]).lastModified());
			out.putNextEntry(e);
			out.write(Files.readAllBytes(new File(dir, NAMES[i]).toPath()));
		}
		out.close();
		check(jar);
	}
}
