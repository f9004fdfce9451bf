package com.obbetec.jfs.jar;

import com.obbetec.jfs.JFileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;

/**
 * JFileEntry wrapper for a jar entry.
 * 
 * This is the JFileEntry implementation for a jar.  "Jfs" stands for "JFileSystem entry".
 */
public class JfsJarFileEntry implements JFileEntry
{
  /**
   * This is the owning jar. Its JarFile is fetched on every read rather than held here, so reads
   * follow the jar's open or closed state.
   */
  private JfsJar jar;

  /**
   * What's wrapped.  What this is ultimately constructed to represent.
   */
  private JarEntry entry;

  /**
   * The JfsJarFileEntry is constructed with a corresponding jar entry.
   * 
   * @param jar The jar to which this entry corrsponds
   * @param entry The jar entry to be represented as a JFileEntry.
   * 
   * @see JfsJar
   * @see JarEntry
   * @see JfsJarFileEntry
   */
  public JfsJarFileEntry(JfsJar jar, JarEntry entry)
  {
    this.jar = jar;
    this.entry = entry;
  }

  /**
   * Get the name of the file entry.
   * 
   * @return The absolute name of this JfsJarFileEntry.
   */
  public String getName()
  {
    return entry.getName();
  }

  /**
   * Get the timestapm on the file representing the last modification date
   */
  public long getLastModified()
  {
     // JarEntry.getTime returns -1 when the entry carries no time.
     return entry.getTime();
  }

  /**
   * Return the JarEntry that this JfsJarFileEntry wraps.
   * 
   * @return The JarEntry represented by this JfsJarFileEntry.
   * @see JarEntry
   */
  public JarEntry getEntry()
  {
    return this.entry;
  }


  /**
   * The entry's content as an input stream
   */
  public InputStream getInputStream() throws IOException
  {
    // Each call opens a new stream, and the caller is responsible for closing it.
    return jar.getJarFile().getInputStream(this.entry);
  }

}
