/*
 * Checks JMLCodeGen by building JML models in memory, writing them out as Java source, and
 * compiling the result with the system compiler. The main test loads the compiled Person class in
 * its own class loader and calls its constructor, loop method, accessors and constant. The other
 * tests cover package registration, constant-field modifiers, and the demo file written by
 * JMLCodeGen's main.
 */
package com.obbetec.jml.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLComponent;
import com.obbetec.jml.dom.JMLConstantField;
import com.obbetec.jml.dom.JMLConstructor;
import com.obbetec.jml.dom.JMLField;
import com.obbetec.jml.dom.JMLMethod;
import com.obbetec.jml.dom.JMLPackage;
import com.obbetec.jml.dom.JMLParameter;
import com.obbetec.jml.dom.JMLStaticBlock;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMLCodeGenTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Compiles all sources together into out, so files that refer to each other resolve, and fails
	 * the test unless the compiler returns 0.
	 */
	static void compile(File out, File... sources)
	{
		List args = new ArrayList();
		args.add("-d"); args.add(out.getPath());
		for (File f : sources) args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
	}

	@Test
	public void modelWrittenByWriteComponentCompilesAndRuns() throws Exception
	{
		JMLComponent comp = new JMLComponent();
		JMLClass person = new JMLClass();
		person.setName("gen.model.Person");

		JMLField name = new JMLField("java.lang.String", "name");
		person.addField(name);
		person.addMethod(name.createGetter());
		person.addMethod(name.createSetter());

		JMLConstantField max = new JMLConstantField();
		max.setType("int");
		max.setName("MAX");
		max.setValue("3");
		person.addField(max);

		JMLField count = new JMLField("int", "count");
		count.setStatic(true);
		person.addField(count);
		JMLStaticBlock sb = new JMLStaticBlock();
		// The static block makes count 3 * 2 = 6, the number greet appends at its end.
		sb.setMethodBodyText("count = MAX * 2;");
		person.setStaticBlock(sb);

		JMLConstructor ctor = new JMLConstructor();
		ctor.addParameter(new JMLParameter("java.lang.String", "n"));
		ctor.setMethodBodyText("name = n;");
		person.addConstructor(ctor);

		JMLMethod greet = new JMLMethod("greet");
		greet.setReturnType("java.lang.String");
		greet.addParameter(new JMLParameter("int", "times"));
		JMLCodeWriter w = new JMLCodeWriter(greet);
		w.declareAndSet("java.lang.StringBuffer", "sb", "new java.lang.StringBuffer()");
		w.startLoop("i", "0", "times");
		w.println("sb.append(name);");
		w.endLoop();
		w.println("return sb.toString() + count;");
		w.close();
		person.addMethod(greet);
		comp.addClass(person);

		File src = tmp.newFolder("src");
		File[] files = JMLCodeGen.writeComponent(comp, src);
		// Person lands under gen/model/, the folder path of its package.
		assertEquals(new File(src, "gen/model/Person.java"), files[0]);

		JMLClass helper = new JMLClass();
		helper.setName("gen.Helper");
		helper.addDependency("java.util.List");
		File helperFile = JMLCodeGen.writeClass(helper, src);

		File out = tmp.newFolder("out");
		compile(out, files[0], helperFile);
		URLClassLoader cl = new URLClassLoader(new URL[] { out.toURI().toURL() });
		try
		{
			Class c = cl.loadClass("gen.model.Person");
			Object p = c.getConstructor(String.class).newInstance("ab");
			// Constructed with "ab", greet(2) loops twice appending name to give "abab", then adds
			// count 6, so the result is abab6.
			assertEquals("abab6", c.getMethod("greet", int.class).invoke(p, 2));
			c.getMethod("setName", String.class).invoke(p, "x");
			assertEquals("x", c.getMethod("getName").invoke(p));
			assertEquals(3, c.getField("MAX").getInt(null));
			assertNotNull(cl.loadClass("gen.Helper"));
		}
		finally
		{
			cl.close();
		}
	}

	@Test
	public void addPackageRegistersThePackageItself()
	{
		JMLComponent comp = new JMLComponent();
		JMLPackage p = new JMLPackage();
		p.setName("org.sample");
		comp.addPackage(p);
		// Adding org.sample also creates the intermediate org package under the default package,
		// with sample beneath it.
		JMLPackage org = comp.getDefaultPackage().getPackage("org");
		assertNotNull(org);
		assertNotNull(org.getPackage("sample"));
	}

	@Test
	public void constantFieldStaysPublicStaticFinal()
	{
		JMLConstantField f = new JMLConstantField();
		assertTrue(f.isPublic() && f.isStatic() && f.isFinal() && !f.isPrivate());
		try
		{
			// A constant field must stay public, so a private setting is refused with
			// IllegalArgumentException.
			f.setPrivate(true);
			throw new AssertionError("private constant accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void mainWritesItsDemoClass() throws Exception
	{
		File dir = tmp.newFolder("main");
		// main runs in a separate JVM with the test's class path and this temporary folder as
		// working directory, so its relative tmp/ output path lands inside the test folder.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), JMLCodeGen.class.getName())
			.directory(dir).redirectErrorStream(true).start();
		// Copying the child's merged output also drains it, so the child cannot block on a full
		// pipe before waitFor returns.
		p.getInputStream().transferTo(System.out);
		assertEquals(0, p.waitFor());
		File demo = new File(dir, "tmp/JMLCodeGen_TEST.java");
		String text = new String(Files.readAllBytes(demo.toPath()));
		// The demo must contain a synchronized block and must then compile on its own.
		assertTrue(text, text.contains("synchronized(this) {"));
		compile(tmp.newFolder("mainout"), demo);
	}
}
