package com.obbetec.jfs;

import com.obbetec.jfs.dir.JfsDir;
import com.obbetec.jfs.jar.JfsJar;

import java.io.File;
import java.io.IOException;

/**
 * JFileHelper provides convient static functions to work with JFileSystems
 *
 * @see JFileSystem
 */
public final class JFileHelper
{

	/**
	 * Creates an openFileSystem for a File.
	 *
	 * If the file is a directory, then a JFileSystem will be returned on its contents.
	 * Otherwise, returns a JFileSystem on onto the file, which is presumed to be a jar file.
	 *
	 * @param file The directory or jar file that will be treated as a virtual file system.
	 * @return JFileSystem The JFileSystem that has been instantiated for file 'file'.
	 * @see JFileSystem
	 * @exception IOException is thrown on I/O failure.
	 */
	public static JFileSystem openFileSystem(File file) throws IOException
	{
		// A directory becomes a JfsDir. Anything else, including a path that does not exist, goes
		// to JfsJar, where opening the JarFile reports the I/O failure.
		if (file.isDirectory()) {
			return new JfsDir(file);
		} else {
			return new JfsJar(file);
		}
	}

	/**
	 * Returns the name of the main class defined in the manifest of a virtual
	 * filesystem supplied by an unopened JFileSystem defined on a file. This can  be
	 * a jar file or a directory.
	 *
	 * @return The name of the java class defining the main method for this jar.
	 * @exception IOException is thrown if the class name can't be read.
	 */
	public static String getMainClassName(File file) throws IOException
	{
		JFileSystem fs = openFileSystem(file);
		// The name is read before close(), because close() releases the underlying jar and drops
		// the entry map.
		String mainClassName;
		try {
			mainClassName = fs.getMainClassName();
		} finally {
			fs.close();
		}
		return mainClassName;
	}
}
