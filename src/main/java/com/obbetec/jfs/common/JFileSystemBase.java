package com.obbetec.jfs.common;

import com.obbetec.jfs.JFileEntry;
import com.obbetec.jfs.JFileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
* Implementation of a JFileSystem.
*
* Some methods are provided for minimal functionality in order to support jars and directory streams.
* For example, getting a main class or class loader is made available by JFileSystem.
*
* @see JfsJar
* @see JfsDir
* @see JFileEntry
* @see JFileSystem
*/
public abstract class JFileSystemBase implements JFileSystem {

  /**
   * DEBUG controls statements related to debugging.
   */
  protected static final boolean DEBUG = true;

  /**
   * Location where META-INF files may be found within the file system.
   */
  private static final String[] META_INF_LOCATIONS = new String[]
        {"META-INF", "meta-inf", "Meta-inf", "Meta-Inf" };


  /**
   * The entry map for this file system.
   */
  protected Map entryMap;

  /**
   * The name of this file system.
   */
  private String name;

  /**
   * Buffer size for reading and writing.
   */
  private final static int BUFFER_SIZE = 1024;

  /**
   * Classloader for this JFileSystem.
   */
  private ClassLoader classLoader;

  /**
   * The File that's the basis of this JFileSystem.  A JFileSystem either references a jar file or
   * a directory.  These are its options for a base.
   */
  private File base;

  /**
   * Constructor.
   * <p>
   * Initializes the collections.
   */
  protected JFileSystemBase(File base)
  {
    // subclasses fill the entry map after this constructor has run
    this.entryMap = new HashMap();
    // setName runs here, so getName() returns the absolute path of base. For example, a relative
    // "lib/a.jar" is resolved against the working directory.
    this.base = base;
    setName(base);
  }

  /**
   * Get the base file that underlies this JFileSystem.
   * 
   * @return The base file or directory
   * @see JFileSystem
   */
  public File getBase()
  {
    return base;
  }

  /**
   * Getting the JFileSystem's name
   *
   * @return This JFileSystem's name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name of this JFileSystem
   *
   * @param name The name to set for this JFileSystem
   */
  private void setName(String name)
  {
    this.name = name;
  }


  /**
   * Sets the name of the JFileSystem given the baseFile
   *
   * @param baseFile The base file or directory of this JFileSystem
   * @see #setName(String)
   */
  private void setName(File baseFile)
  {
    setName(baseFile.getAbsolutePath());
  }


  /**
   * Return the collection of JFileEntries in this JFileSystem
   *
   * @return An Iterator over the JFileEntries present in this JFileSystem
   * @see JFileEntry
   */
  public Iterator getEntries()
  {
    // Entries come in HashMap order, which is unspecified. Call this only before close(), since
    // both subclasses set entryMap to null there.
    return entryMap.values().iterator();
  }

  /**
   * Return the entry given a relative path name to the file
   *
   * @return JFileEntry The JFileEntry corresponding to the given relative path name
   * @see JFileEntry
   * @see #getName()
   */
  public JFileEntry getEntry(String name)
  {
    // The lookup is exact and case-sensitive on '/'-separated names such as
    // "samples/WelcomeFrame.class". An unknown name yields null.
    return (JFileEntry) entryMap.get(name);
  }

  /**
   * Return the metafile entry given the expected name.
   * The META-INF directory may be spelled in different cases, so each spelling is tried in turn.
   * The search order is as follows:
   * <ul>
   * <li>META-INF</li>
   * <li>meta-inf</li>
   * <li>Meta-inf</li>
   * <li>Meta-Inf</li>
   * </ul>
   *
   * @return JFileEntry The meta info file entry.  Null if not found.
   * @see JFileEntry
   * @see #getName()
   */
  public JFileEntry getMetaFileEntry(String name)
  {
    String[] fileLocs = META_INF_LOCATIONS;
    JFileEntry entry = null;
    String loc;

    // The first spelling that holds the file wins. Only the directory part varies, and name is
    // appended exactly as given.
    for (int i=0; i<fileLocs.length; i++) {
      loc = fileLocs[i] + "/" + name;
      entry = (JFileEntry) entryMap.get(loc);
      if (entry != null) {
        break;
      }
    }
    // This is null when no spelling of META-INF holds the file.
    return entry;
  }

  /**
   * Return an input stream for reading the contents of the entry.
   * 
   * @param  entry The entry to return as a stream
   * @exception IOException is thrown on I/O failure.
   * 
   */
  public abstract InputStream getInputStream(JFileEntry entry) throws IOException;

  /**
   * Unpack or extract the given entry into a file under the given destination directory.
   * This is the same as unpackFileIntoDir(JFileEntry, File, boolean) except that the file name must be used to find the file.
   *
   * @param destDir The directory or parent directory under which to unpack the JFileEntry's file.
   * @param syncModTimes True if want JFS to keep jar entry's modified date in sync with extracted
   * file.  This way, you may be able to avoid repackaging every time.
   * @param filename The name of the entry to unpack
   * @return File The upacked file.
   */
  public File unpackFileIntoDir(String filename, File destDir, boolean syncModTimes) throws IOException
  {
    // An unknown name fails with FileNotFoundException rather than a null result, so callers see
    // an IOException either way.
    JFileEntry entry = getEntry(filename);
    if (entry == null) {
      throw new FileNotFoundException("File entry not found: " + filename);
    }
    return unpackFileIntoDir(entry, destDir, syncModTimes);
  }

  /**
   * Unpack a jar file out into a directory under the parent directory destDir.  Note that
   * unpackFile() does not catch any exceptions if unable to unpack the file.  It relies only
   * on normal IOExceptions.
   *
   * @param destDir The directory in which to unpack the file.
   * @param syncModTimes True if the timestamp on the extracted files should be set to the timestamp stored in the
   * jar itself.  This can be useful in optimizing repeated loads of a jar file.
   * @return The unpacked file.
   */
  public File unpackFileIntoDir(JFileEntry entry, File destDir, boolean syncModTimes) throws IOException
  {
    // A null outFileName makes unpackFile keep only the last path segment of the entry name.
    return unpackFile(entry, destDir, null, syncModTimes);
  }


  /**
   * Unpack or extract the given file entry into a file under the given destination directory.
   * This is the same as unpackFile() except that the file name must be used to find the file.
   * If there's no file entry in the JFileSystem called "filename", then a FileNotFoundException will be thrown.
   *
   * @param destDir The directory or parent directory under which to unpack the JFileEntry's file.
   * @param syncModTimes True if want JFS to keep JFileEntry's modification time in sync with extracted
   *        file.  This allows better optimization when the original file has been extracted and a developer is
   *        merely interested in extracting the file and rerunning the result.
   * @param filename The name of the entry to unpack
   * @param outFileName The filename to give the unpacked filename.  This lets you unpack the file under
   * a different name.  This would be useful is the file name is just the same old "index.html" and you to make local
   * sense of it. If null, then the last part of filename is used.  "docs/index.html" would become "index.html".
   * If you want "docs/index.html" to unpack as "foo.html", then specify a non-null value for outFileName.
   * @return File The unpacked file.
   */
  public File unpackFile(String filename, File destDir, String outFileName, boolean syncModTimes) throws IOException
  {
    JFileEntry entry = getEntry(filename);
    if (entry == null) {
      throw new FileNotFoundException("File entry not found: " + filename);
    }
    return unpackFile(entry, destDir, outFileName, syncModTimes);
  }


  /**
   * Unpack a jar file out into a directory under the parent directory destDir
   *
   * @param destDir The directory in which to unpack the file.
   * @param syncModTimes True if want the unpacked file's timestamp to match the timestamp in the jar file itself.
   * This is useful when optimizing unpacking runs on the same jar file.
   * @param outFileName The filename to give the unpacked filename.  This lets you unpack the file under
   * a different name.  This would be useful is the file name is just the same old "index.html" and you to make local
   * sense of it. If null, then the last part of the entry name is used.  "docs/index.html" would become "index.html".
   * If you want "docs/index.html" to unpack as "foo.html", then specify a non-null value for outFileName.
   * @return The unpacked file.
   */
  public File unpackFile(JFileEntry entry, File destDir, String outFileName, boolean syncModTimes) throws IOException
  {
    // mkdirs creates destDir and any missing parents, so entries can be unpacked in any order. Its
    // false result when the directory already exists does not matter.
    destDir.mkdirs();  // entries doesn't have to be unpacked in order

    String filename;

    // only take last part of relative filename if no out file has been provided
    if (outFileName != null) {
      filename = outFileName;
    } else {
      // entry is a relative path.  Truncate the path to use last filename in path
      filename = entry.getName();
      // For "docs/index.html" the last '/' is at 4, leaving "index.html". A name with no '/' (i =
      // -1) or with only a leading '/' (i = 0) is kept whole.
      int i = filename.lastIndexOf('/');
      if (i > 0) {   // don't want leading slash to get rid of filename.
        filename = filename.substring(i+1);
      }
    }

    // The file goes straight into destDir, and the entry's subdirectories are not recreated. Two
    // entries with the same last segment therefore write to the same file.
    File outFile = new File(destDir, filename);
    byte[] buffer = new byte[BUFFER_SIZE];

    InputStream is = null;
    OutputStream os = null;
    int bytesRead;

    try {
      is = entry.getInputStream();
      os = new FileOutputStream(outFile);

      // begin the copy
      do {
        // read returns -1 at end of stream, which ends the loop. A 0-byte read just loops again.
        bytesRead = is.read(buffer);
        if (bytesRead > 0) {
          os.write(buffer, 0, bytesRead);
        }
      } while (bytesRead >= 0);

      // The output is closed before setLastModified, so the time is applied to the finished file.
      // The second close in finally does nothing for FileOutputStream.
      os.close();
      if (syncModTimes) {
        // The extracted file takes the entry's time, so re-extracting an unchanged entry gives an
        // unchanged file time.
        outFile.setLastModified(entry.getLastModified());
      }
    } finally {
      if (is != null) {
        is.close();
        is = null;
      }
      if (os != null) {
        os.close();
        os = null;
      }
    }
    return outFile;
  }


  /**
   * Get the main class name from manifest information.
   *
   * @param manifest The manifest that should contain the Main_Class also known as the entry point.
   * @return The name of the class whose main method is to be called.
   */
  public String getMainClassName(Manifest manifest) throws IOException
  {
    Attributes attributes;
    String mainClassName = null;

    // A null manifest yields null without printing a warning.
    if (manifest != null) {
      // get the main class
      attributes = manifest.getMainAttributes();
      if (attributes == null) {
        System.err.println("Warning: No manifest attributes in jar " + getName());
      } else {
        Object mainClassAttr = attributes.get(Attributes.Name.MAIN_CLASS);
        if (mainClassAttr != null) {
          // Main attributes map Attributes.Name keys to String values, so the cast holds.
          mainClassName = (String) mainClassAttr;
        } else {
          System.err.println("Warning: No main class specified in manifest for jar " + getName());
        }
      }
    }
    // This line is printed on every call, including when the result is null.
    System.out.println("JFS: mainClassName=" + mainClassName + " in jar " + getName());
    return mainClassName;
  }

  /**
   * Return the main class defined in the manifest of a virtual filesystem supplied by a JFileSystem
   * defining a jar file or directory.
   * 
   * @return The name of the java class defining the main method for this jar.
   * @exception IOException is thrown on I/O failure.
   */
  public abstract String getMainClassName() throws IOException;

  /**
   * Get the associated class loader for this JFileSystem.  Note that if the JFileSystem
   * defines a directory file system, then make sure to include the File Directory as the root or base of the
   * ClassLoader.
   */
   public ClassLoader getClassLoader() throws IOException
   {
      // The loader is created on the first call and the same one is returned afterwards.
      if (classLoader == null) {
        classLoader = createClassLoader(base);
      }
      return classLoader;
   }

  /**
   * Create a class loader on this JFileSystem.
   *
   * @param base The absolute root base of the classloader
   * @return A ClassLoader based upon the base.
   */
  protected ClassLoader createClassLoader(File base) throws IOException
  {
    ClassLoader classLoader = null;

    // Establish the locations we're loading classes from.
    try {
      URL[] paths = null;

      // The only URL is base itself. For an existing directory, toURL ends the URL with '/', which
      // URLClassLoader needs in order to read it as a directory rather than a jar.
      paths = new URL[] {
        base.toURL()
      };

      classLoader = new URLClassLoader(paths, getParentClassLoader());

    } catch (MalformedURLException mue) {
      throw new IOException("Cannot create classloader for " + base.getAbsolutePath());
    }

    return classLoader;
  }

  /**
   * Return an appropriate classloader context for this extension to de-couple
   * classes as much as possible.  Falls back to the system class loader when the
   * current thread has no context class loader.
   */
  protected ClassLoader getParentClassLoader()
  {
      // The context loader is the preferred parent. The system loader is used only when the
      // context loader is null.
      ClassLoader parent = Thread.currentThread().getContextClassLoader();
      if (parent == null) {
          this.getClass().getClassLoader();
          parent = ClassLoader.getSystemClassLoader();
      }
      return parent;
  }


  /**
   * Return the number of entries in the JFileSystem
   */
  public int size()
  {
    // For JfsDir this counts files only, since scan adds no directories. For JfsJar it counts
    // every jar entry, directory entries included.
    return entryMap.size();
  }

  /**
   * Closes the std/meta information streams associated with this JFileSystem.
   */
  public abstract void close() throws IOException;
}
