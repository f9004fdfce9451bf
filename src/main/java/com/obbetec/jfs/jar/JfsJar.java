package com.obbetec.jfs.jar;

import com.obbetec.jfs.JFileEntry;
import com.obbetec.jfs.common.JFileSystemBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
* A JfsJar is a wrapper for a JarFile that provides a JFileSystem view.
*
* @see JFileSystem
* @see JFileSystemBase
* @see JfsJarFileEntry
*/
public class JfsJar extends JFileSystemBase {

  /**
   * DEBUG controls the functioning of statements related to debugging.
   */
  private static final boolean DEBUG = true;

  /**
   * The JarFile that is handed to us to represent this JFileSystem
   */
  private JarFile jarFile;

  /**
   * The unpacked location of this file.  Usually this is left unset and never initialized.
   */
  private File unpackedLoc;

  /**
   * @param file The jar file for this JFileSystem
   * @see JarFile
   */
  public JfsJar(File file) throws IOException
  {

    // super sets the name and an empty entry map, which readJarContentsList fills below.
    super(file);
    if (file.isDirectory()) {
      // A directory is rejected before any JarFile is opened on it.
      throw new IllegalArgumentException("invalid jar file - " + file.getAbsolutePath());
    }
    // The JarFile stays open for the life of this object, because every entry reads its content
    // through it. It is closed only in close().
    this.jarFile = new JarFile(file);

    // create a map of the JarFile's contents for easy access
    this.readJarContentsList(this.jarFile);
  }

  /**
   * Read the jar contents of the given jar file and create entries for each jar entry.
   * This method enables easy access to constitutent files as well as their content since all
   * information is known up front about every entry.
   *
   * @param jarFile The JarFile that represents the newly created file entry list.
   */
  protected void readJarContentsList(JarFile jarFile)
  {
    Enumeration enumeration = jarFile.entries();
    JarEntry entry;
    while (enumeration.hasMoreElements()) {
			entry = (JarEntry) enumeration.nextElement();
      // Keys are the raw jar entry names, so directory entries ending in '/' are included. A
      // duplicate name keeps the later entry.
      this.entryMap.put(entry.getName(), new JfsJarFileEntry(this, entry));
    }
  }


  /**
   * Get this JfsJar's JarFile.  This should only be handed out on a limited basis in order to maintain some measure
   * of protection to the jar file in case other threads are using it.
   *
   * @return The JarFile associated with this JFileSystem.
   */
  protected JarFile getJarFile()
  {
    // This is null after close(), so entries cannot open streams from then on.
    return this.jarFile;
  }


  /**
   * Return a stream on the content of the input stream.
   *
   * @return the input stream for reading the data for the JarEntry.
   */
  public InputStream getInputStream(JFileEntry entry) throws IOException
  {
    return entry.getInputStream();
  }


  /**
   * Close handles on underlying jar streams/files
   */
  public void close() throws IOException
  {
    // Closing the JarFile also invalidates streams already handed out by its entries.
    this.jarFile.close();
    this.jarFile = null;
    this.entryMap = null;
    this.unpackedLoc = null;
  }

  /**
   * Get the main class name from manifest information.
   *
   * @return The name of the main class to run as specified by the manifest.
   */
  public String getMainClassName() throws IOException
  {
    String mainClassName;
    Manifest manifest;

    // getManifest returns null when the jar has none, and getMainClassName(Manifest) turns that
    // into a null result.
    manifest = jarFile.getManifest();  // find the main class from the jar's manifest
    mainClassName = this.getMainClassName(manifest);
    return mainClassName;
  }

}
