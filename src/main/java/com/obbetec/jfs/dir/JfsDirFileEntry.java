package com.obbetec.jfs.dir;

import com.obbetec.jfs.JFileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JFileEntry wrapper for a file below the root directory of a JfsDir.
 */
public class JfsDirFileEntry implements JFileEntry
{
  /**
   * The path relative to the JfsDir root, with '/' as separator.
   */
  private String name;

  /**
   * The file this entry represents.
   */
  private File file;

  /**
   * @param name The path of the file relative to the root directory, with '/' as separator.
   * @param file The file to be represented as a JFileEntry.
   */
  public JfsDirFileEntry(String name, File file)
  {
    this.name = name;
    this.file = file;
  }

  /**
   * Get the name of the file entry.
   *
   * @return The path of this entry relative to the root directory.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the timestamp on the file representing the last modification date
   */
  public long getLastModified()
  {
    return file.lastModified();
  }

  /**
   * The entry's content as an input stream
   */
  public InputStream getInputStream() throws IOException
  {
    // Each call opens a new stream, and the caller is responsible for closing it.
    return new FileInputStream(file);
  }
}
