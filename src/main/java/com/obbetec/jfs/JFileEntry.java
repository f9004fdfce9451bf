package com.obbetec.jfs;

import java.io.IOException;
import java.io.InputStream;

/**
 * JFileEntry is a common interface to represent an entry in a jar file or file system directory
 *
 * @see JFileSystem*/
public interface JFileEntry
{

/**
 * Get the JFileEntry name.  The name is always the absolute form of the relative path from the
 * containing (file system | jar file).  For example, if "samples/WelcomeFrame.class" lived in a 
 * containing jar file called "jc.jar", then the name of that entry would be "samples/WelcomeFrame.class".
 * If the entry being represented was in a directory structure as in "/usr/lib", the same entry would be
 * represented as "samples/WelcomeFrame.class"
 *
 * @return This JFileEntry's name */
	public String getName();


/**
 * Get the timestamp on the file representing the last modification date
 *
 * @return The last modification date of this entry. Equivalent to java.io.File.lastModified().
 */
	public long getLastModified();


/**
 * The entry's content as an input stream
 *
 * @return InputStream The stream from which to read the entry's content
 */
	public InputStream getInputStream() throws IOException;

}
