/*
 * Generates a skeleton .jproject XML file by recursively scanning one or more base directories.
 * Each directory given to addBaseDir gets its own list of FileEntry objects. generate first fills
 * every list through scanSourceDirectory, then writeProjectFile sorts each list and writes one
 * section per directory. A file is left out if it is named CVS or lies under a CVS directory, if
 * it is a CVS helper file, or if its extension is in the non-source list. The output is the
 * project name plus ".jproject", resolved against the current working directory, and its classpath
 * section holds only a commented-out example to edit by hand.
 */
package com.jalmedex.common.ccbuild.genproj;

import com.jalmedex.common.ccbuild.jproject.FileEntry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

public class CreateProject
{
  /**
   * List of file extensions that identify non-source code files
   */
  private static final String [] nonSourceCodeFileExtensions =
  {
    "class", "dat", "vjp", "srg", "suo", "sln"
  } ;
  private static final char QUOTE = '"';
  private String projName ;
  /**
   * Maps each base directory File to the ArrayList of FileEntry objects found beneath it. The
   * lists start empty and are filled only by generate. Hashtable iteration does not follow
   * insertion order, so sections can come out in any order.
   */
  private Hashtable baseDirs = new Hashtable () ;
        
  public CreateProject ( String projName )
  {
    this.projName = projName ;
  }
  
  /**
   * Add a directory to be scannned and included in the project -
   * A recursive scan is done for each directory added
   */
  public void addBaseDir ( File dir )
  {
    // Adding an equal File (same path string) again replaces its list with a fresh empty one, so a
    // duplicate directory yields a single section.
    baseDirs.put ( dir, new ArrayList () ) ;
  }
  
  /**
   * Return an array of the base directories added so far 
   */
  public File[] getBaseDirs ()
  {
    File [] dirs = new File [baseDirs.size()] ;
    int i = 0 ;
    for ( Iterator iter = baseDirs.keySet().iterator() ; iter.hasNext() ; )
    {
      File thisDir = (File) iter.next() ;
      dirs [i++] = thisDir ;
    }
    return dirs ;
  }
  
  /**
   * Scan the source directories and build the project file
   */
  public void generate () throws IOException
  {
    for ( Iterator iter = baseDirs.keySet().iterator() ; iter.hasNext() ; )
    { 
      File dir = (File) iter.next() ;
      ArrayList fileEntryList = (ArrayList) baseDirs.get ( dir ) ;
      scanSourceDirectory ( dir, dir, fileEntryList ) ;
    }
    // This must run after all scans, because writeProjectFile reads the lists that
    // scanSourceDirectory fills. The lists are never cleared, so a second call to generate appends
    // every file again.
    writeProjectFile ( new File ( projName + ".jproject" ) ) ;
  }
  
  /**
   * Write out the project file 
   */
  protected void writeProjectFile ( File file ) throws IOException
  {
    FileWriter fw = null ;
    PrintWriter out = null ;
    try
    {
      fw = new FileWriter ( file ) ;
      out = new PrintWriter ( fw ) ;
      out.println ( "<?xml version=" + QUOTE + "1.0" + QUOTE + " ?>" ) ;
      out.println ( "" ) ;
      out.println ( "<project name=" + QUOTE + projName + QUOTE + " >" ) ;
      out.println ( "" ) ;
      out.println ( "<classpath>" ) ;
      out.println ( "" ) ;
      out.println ( "<!--NOTE: Add classpath entries as per this example, and then remove comment tags" ) ;
      out.println ( "<file name=" + QUOTE + "${logger.jar}" + QUOTE + " />" ) ;
      out.println ( "-->" ) ;
      out.println ( "" ) ;
      out.println ( "</classpath>" ) ;
      out.println ( "" ) ;
      for ( Iterator iter = baseDirs.keySet().iterator() ; iter.hasNext() ; )
      { 
        File dir = (File) iter.next() ;
        ArrayList fileEntryList = (ArrayList) baseDirs.get ( dir ) ;
        // Collections.sort uses the entries' natural ordering, so FileEntry objects must be
        // mutually comparable for lists with more than one entry.
        Collections.sort ( fileEntryList ) ;
        // The section root is only the last name component of the directory, so /work/app/src
        // becomes src. Two base directories with the same final name therefore get sections with
        // the same root.
        writeProjectSection ( out, dir.getName(), fileEntryList ) ;
      }
      out.println ( "" ) ;
      out.println ( "</project>" ) ;
    }
    finally
    {
      // Closing the PrintWriter also closes the FileWriter under it. If the FileWriter constructor
      // threw, out is still null and nothing is closed.
      if ( out != null )
      {
        out.close() ;
      }
    }
  }
  
  /**
   * Write out a project section with the supplied list of files 
   */
  protected void writeProjectSection ( PrintWriter out, String sectionName, ArrayList fileEntryList ) throws IOException
  {
    out.println ( "<section root=" + QUOTE + sectionName + QUOTE + " >" ) ;
    out.println ( "<!--Notes:                                                   -->" ) ;
    out.println ( "<!--Normal Java files do not need type specified            -->" ) ;
    out.println ( "<!--You need to identify rmi files [add type=" + QUOTE + "rmi" + QUOTE + "]         -->" ) ;
    out.println ( "<!--Files of type " + QUOTE + "other" + QUOTE + " will be copied to the output directory -->" );
    out.println ( "" ) ;
    for ( Iterator iter = fileEntryList.iterator() ; iter.hasNext() ; )
    {
      FileEntry fileEntry = (FileEntry) iter.next() ;
      // Backslashes become forward slashes, so a Windows path such as com\x\A.java is written as
      // com/x/A.java, and the type below is taken from this normalised name.
      String fileName = fileEntry.getFilename().replace('\\','/') ;
      out.print ( "<file " );
      out.print ( "name=" ) ;
      out.print ( QUOTE ) ;
      out.print ( fileName ) ;
      out.print ( QUOTE ) ;
      String fileType = FileEntry.getFileType ( fileName ) ;
      if (fileType!="java")
      {
        out.print ( " type=" ) ;
        out.print ( QUOTE ) ;
        out.print ( fileType ) ;
        out.print ( QUOTE ) ;
      }
      out.println ( " />" ) ;
    }
    out.println ( "" ) ;
    out.println ( "</section>" ) ;
    out.println ( "" ) ;
  }
  
  /**
   * Scan the specified source directory for files - called recursively
   * @param baseDir Top level directory
   * @param dir Directory to scan
   * @param fileEntryList ArrayList to populate with file names
   */
  protected void scanSourceDirectory ( File baseDir, File dir, ArrayList fileEntryList )
  {
    String [] fileNames = dir.list () ;
    for ( int i=0 ; i<fileNames.length ; i++ )
    {
      File f = new File ( dir, fileNames[i] ) ;
      // Any entry named CVS, whether a directory or a file, is ignored at every depth, so nothing
      // beneath a CVS directory is scanned.
      if ( ! "CVS".equals ( f.getName () ) )
      {
        if ( f.isDirectory () )
        {
          // The recursive call keeps the original baseDir, so each file's name stays relative to
          // the top-level directory and not to its own parent.
          scanSourceDirectory ( baseDir, f, fileEntryList ) ;
        }
        else if ( f.getName().startsWith ( ".#" )
               || f.getName().equals(".cvsignore") )
        {
          // file generated by CVS, or CVS ignore file - skip
        }
        else if ( isSourceFile(f) )
        { 
          String fileName = getRelativeFileName ( f, baseDir ) ;  
          // Each entry pairs the base directory's last name component with the file's path
          // relative to that directory.
          FileEntry fileEntry = new FileEntry ( baseDir.getName(), fileName ) ;
          fileEntryList.add ( fileEntry ) ;
          System.out.println(fileEntry.toString()) ;
        }
        else
        {
          System.out.println ( "Skipping non source file " + f ) ;
        }
      }
    }
  }
  
  /**
   * Return a file name relative to the base directory
   */
  protected String getRelativeFileName ( File f, File baseDir )
  {
    String baseName = baseDir.getAbsolutePath() ;
    String fileName = f.getAbsolutePath() ;
    String relFileName ;
    if ( fileName.startsWith ( baseName ) )
    {
      // The extra 1 drops the separator after the base path, so base /work/src and file
      // /work/src/com/A.java give com/A.java.
      relFileName = fileName.substring ( baseName.length() + 1 ) ; 
    }
    else
    {
      System.out.println ( "File " + f.getAbsolutePath()
                         + " is not under directory " + baseName ) ;
      // The fallback keeps only the bare file name and drops any subdirectories.
      relFileName = f.getName() ;
    }
    return relFileName ;
  }
  
  protected boolean isSourceFile ( File f )
  {
    String fileName = f.getName () ;
    int pos = fileName.lastIndexOf ( "." ) ;
    // A name with no dot gets an empty extension, which matches no list entry, so a file like
    // Makefile counts as source. Foo.CLASS yields CLASS, which matches class ignoring case, so
    // that file is rejected. Only the last dot counts, so lib.tar.gz is judged by gz.
    String extn = pos >= 0 ? fileName.substring ( pos+1 ) : "" ;
    boolean isSourceCodeFile = true ;
    for ( int i=0; i<nonSourceCodeFileExtensions.length; i++ )
    {
      if ( extn.equalsIgnoreCase ( nonSourceCodeFileExtensions[i] ) )
      {
        isSourceCodeFile = false ;
        break ;
      }
    }
    System.out.println ( "File " + f.getAbsolutePath()
                       + " isSourceFile=" + isSourceCodeFile ) ;
    return isSourceCodeFile ;
  }
} // End of CreateProject


// (EOF)
