package com.jalmedex.common.ccbuild.jproject;

import java.io.File;

/**
 * One file of a .jproject section: its name relative to the section root, and the root itself.
 */
public class FileEntry implements Comparable
{
  public static final String TYPE_JAVA = "java" ;
  public static final String TYPE_IDL = "idl" ;
  public static final String TYPE_OTHER = "other" ;

  private String root ;
  private String filename ;

  /**
   * @param root The section root directory (may be relative to the project base directory)
   * @param filename The file name relative to the root, e.g. "com/x/A.java"
   */
  public FileEntry ( String root, String filename )
  {
    this.root = root ;
    this.filename = filename ;
  }

  public String getFilename ()
  {
    return filename ;
  }

  /**
   * The root and file name joined, e.g. "src/com/x/A.java"
   */
  public String getFullFilename ()
  {
    if ( root == null || root.length() == 0 )
    {
      return filename ;
    }
    return root + File.separator + filename ;
  }

  public boolean isAbsolute ()
  {
    return new File ( getFullFilename() ).isAbsolute () ;
  }

  /**
   * The class file a Java source compiles to under destDir: "com/x/A.java" gives
   * destDir/com/x/A.class.
   */
  public String getClassFilename ( File destDir )
  {
    String name = filename ;
    int pos = name.lastIndexOf ( '.' ) ;
    if ( pos > name.lastIndexOf ( '/' ) && pos > name.lastIndexOf ( '\\' ) )
    {
      name = name.substring ( 0, pos ) ;
    }
    return new File ( destDir, name + ".class" ).getPath () ;
  }

  /**
   * The type a file has when the project file gives none: "java" for .java, "idl" for .idl,
   * else "other".
   */
  public static String getFileType ( String fileName )
  {
    String lower = fileName.toLowerCase () ;
    if ( lower.endsWith ( ".java" ) )
    {
      return TYPE_JAVA ;
    }
    if ( lower.endsWith ( ".idl" ) )
    {
      return TYPE_IDL ;
    }
    return TYPE_OTHER ;
  }

  public int compareTo ( Object o )
  {
    return getFullFilename().compareTo ( ((FileEntry) o).getFullFilename() ) ;
  }

  public String toString ()
  {
    return getFullFilename () ;
  }
}
