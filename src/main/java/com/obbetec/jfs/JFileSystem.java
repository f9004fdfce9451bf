package com.obbetec.jfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * JFileSystem provides a common interface for a filesystem.
 *
 * @see JFileEntry
 */
public interface JFileSystem
{
	/**
	 * Get the JFileSystem's name
	 *
	 * @return This JFileSystem's name
	 */
	public String getName();

	/**
	 * Get the base file of this jfs
	 * 
	 * @return The base file or directory
	 * @see JFileSystem
	 */
	public File getBase();

	/**
	 * Return the collection of JFileEntries in this JFileSystem
	 *
	 * @return An Iterator over the JFileEntries present in this JFileSystem
	 * @see JFileEntry
	 */
	public Iterator getEntries();

	/**
	 * Return the entry given a relative path name to the file
	 *
	 * @return JFileEntry The JFileEntry corresponding to the given relative path name
	 * @see JFileEntry
	 * @see getName
	 */
	public JFileEntry getEntry(String name);

	/**
	 * Return the metafile entry given the filename.  Meta files are looked up under several
	 * spellings of the META-INF directory.
	 * The search order is as follows:
	 * <ul>
	 * <li>META-INF</li>
	 * <li>meta-inf</li>
	 * <li>Meta-inf</li>
	 * <li>Meta-Inf</li>
	 * </ul>
	 */
	public JFileEntry getMetaFileEntry(String name);

	/**
	 * Return an input stream for reading the contents of the entry.
	 */
	public InputStream getInputStream(JFileEntry entry) throws IOException;

	/**
	 * Unpack or extract the given JFileEntry into a file under the given destination directory.
	 *
	 * @param destDir The directory or parent directory under which to unpack the JFileEntry's file.
	 * @param syncModTimes True if want JFS to keep jar entry's modified date in sync with extracted
	 *        file.  This way, you may be able to avoid repackaging every time.
	 * @param entry The JFileEntry to unpack
	 * @return File The unpacked file.
	 */
	public File unpackFileIntoDir(JFileEntry entry, File destDir, boolean syncModTimes) throws IOException;

	/**
	 * Unpack or extract the given entry into a file under the given destination directory.
	 * This is the same as unpackFileIntoDir(JFileEntry, File, boolean) except that the file name must be used to find the file.
	 *
	 * @param destDir The directory or parent directory under which to unpack the JFileEntry's file.
	 * @param syncModTimes True if want JFS to keep jar entry's modified date in sync with extracted
	 * file.  This way, you may be able to avoid repackaging every time.
	 * @param filename The name of the entry to unpack
	 * @return File The upacked file.
	 * @exception IOException is thrown on I/O failure.
	 */
	public File unpackFileIntoDir(String filename, File destDir, boolean syncModTimes) throws IOException;

	/**
	 * Return the number of entries in the JFileSystem
	 */
	public int size();

	/**
	 * Closes this JFileSystem and its entries.
	 */
	public void close() throws IOException;

	/**
	 * Get some info on the main class of this JFileSystem.  This is the class to run if this
	 * JFileSystem is bound to a jar file.
	 * @return The fully qualified name of the main class for this jar.  Returns null if no main
	 * class is specified.
	 */
	public String getMainClassName() throws IOException;

	/**
	 * Get the associated class loader for this JFileSystem.  Note that if the JFileSystem is being initialized
	 * into a File Directory, then make sure to include the File Directory as the root or base of the
	 * ClassLoader.
	 * @return The ClassLoader for this JFileSystem
	 */
	public ClassLoader getClassLoader() throws IOException;

	/**
	 * ===========================
	 * Convenience API additions
	 * ===========================
	 */

	/**
	 * Unpack or extract the entry into outDir.
	 */
	public File unpackFile(JFileEntry entry, File outDir, String outFileName, boolean syncModTimes) throws IOException;

	/**
	 * Unpack or extract the entry into outDir.
	 */
	public File unpackFile(String filename, File outDir, String outFileName, boolean syncModTimes) throws IOException;

}
