package com.obbetec.jfs.dir;

import com.obbetec.jfs.JFileEntry;
import com.obbetec.jfs.common.JFileSystemBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Manifest;

/**
* A JfsDir is a wrapper for a directory.  JfsDir takes a root filesystem directory and forms a map of the entries
* collected in JFileSystemBase.entryMap.  These entries share a common prefix called JFileSystem.getBase();
* Accessing methods are then inherited from JFileSystemBase as well as the JFileSystem interface.
*
* @see JFileSystem
* @see JFileSystemBase
*/
public class JfsDir extends JFileSystemBase {

  /**
   * The directory that's the root of this JfsDir
   */
  private File rootDir;

  /**
   * The root path of the rootDir
   */
  private String rootPath;

  /**
   * Constructor taking the root of the directory tree that will be the basis for this JFileSystem.
   */
  public JfsDir(File rootDir)
  {
    // super runs first, so the name and the empty entry map exist before scan fills the map.
    super(rootDir);
    if (!rootDir.isDirectory()) {
      throw new IllegalArgumentException("invalid directory - " + rootDir.getAbsolutePath());
    }
    this.rootDir = rootDir;
    // This absolute path must match getAbsolutePath() of the scanned files, because scan cuts that
    // prefix off by length.
    this.rootPath = rootDir.getAbsolutePath();
		System.out.println("rootPath="+rootPath);
    this.scan(rootDir);
  }

  /**
   * Return a stream on the content of the entry file.
   *
   * @return the input stream for reading the file represented by the JfsDirFileEntry.
   */
  public InputStream getInputStream(JFileEntry entry) throws IOException
  {
    return entry.getInputStream();
  }

  /**
   * Release the references to the directory and its file entries
   */
  public void close() throws IOException
  {
    rootDir = null;
    rootPath = null;
    entryMap = null;
  }

  /**
   * Get the main class name from manifest information.
   */
  public String getMainClassName() throws IOException
  {
    JFileEntry manifestFile;
		String mainClassName = null;

		// The manifest is optional, and without one the result is null.
		manifestFile = getMetaFileEntry("MANIFEST.MF");

		if (manifestFile != null) {
			// use this path to find main class 
			// check if there's a manifest, which is optional
			InputStream is = null;

			try {

				is = manifestFile.getInputStream();
				// Manifest reads the whole stream in its constructor, so the stream can be closed
				// in finally right after.
				Manifest mf = new Manifest(is);
			
				mainClassName = getMainClassName(mf);

			} finally {

				if (is != null) {
					is.close();
				}

			}
		}
		return mainClassName;
  }


  /**
   * Collect the files beneath the root directory as entries, keyed by their path relative
   * to the root with '/' as separator.
   *
   * @param dir On first call to this method, the root directory.  Later calls will recursively
   * descend into other directories and scan their files.
   */
  private void scan(File dir)
  {
    System.out.println("JfsDir.scan("+dir+")");
    String[] list = dir.list();
    if (list == null) {
      return;  // the directory cannot be read, so there is nothing to collect from it
    }

    for (int i=0; i<list.length; i++) {
      File file = new File(dir, list[i]);
      if (file.isDirectory()) {
        // Directories are only descended into; they never become entries themselves.
        this.scan(file);  // search files underneath dir too
      } else {
        // grab the file and add it to the entry list
        String path = file.getAbsolutePath();
				// With root "/usr/lib" and file "/usr/lib/samples/A.class" this gives
				// "samples/A.class". The +1 drops the separator that follows the root.
				path = path.substring(this.rootPath.length()+1);
				// Keys always use '/' on every platform, matching the form of jar entry names.
				path = path.replace(File.separatorChar,'/');

        this.entryMap.put(path, new JfsDirFileEntry(path, file));
      }
    }
  }
}
