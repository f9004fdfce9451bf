package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;

/**
 * Ant target which copies the additional "miscellaneous" files
 * needed by a Java project
 */
public class CopyFilesStage extends Target
{
  public static final String META_INF = "META-INF" ;
  
  Vector filelist = new Vector () ;
  /**
   * Kept as the given string; unlike CompileStage, it is not resolved against the project base
   * directory.
   */
  String destDir ;
  Vector metaInfFiles = new Vector () ;
  
  /**
   * Creates a new stage for copying over any extra files
   * which are part of the project
   */
  CopyFilesStage ( Project proj )
  {
    setName ( "copy misc files" ) ;
    setProject ( proj ) ;
  }
  
  /**
   * Set the destination directory
   * @param dirName The directory to copy the files to
   */
  public void setDestdir ( String dirName )
  {
    destDir = dirName ;
  }
  
  public String getDestdir ()
  {
    return destDir ;
  }
  
  /**
   * Add a file to the list to copy
   * @param fileEntry The entry for some other project file
   */
  public void addFile ( FileEntry fileEntry )
  {
    filelist.addElement ( fileEntry ) ;
  }
  
  /**
   * Add a file to the META-INF file list
   * @param metaInfFile is the entry for a file for the jar META-INF
   */
  public void addMetaInfFile ( FileEntry metaInfFile )
  {
    metaInfFiles.addElement ( metaInfFile ) ;
  }
  
  /**
   * Copy the required files.
   */
  public void execute()
    throws BuildException
  {
    Project proj = getProject () ;
        
    // Retrieve the list of files to process
    // and copy each of them over to the destination directory
    proj.log ( "Files=", proj.MSG_VERBOSE ) ;
    // The list is walked twice, once to log each entry at verbose level and once to copy.
    for ( Enumeration e = filelist.elements () ; e.hasMoreElements() ; )
    {
      proj.log ( e.nextElement().toString(), proj.MSG_VERBOSE ) ;
    }
    for ( Enumeration e = filelist.elements () ; e.hasMoreElements() ; )
    {
      FileEntry fileEntry = (FileEntry) e.nextElement() ;
      String fromFile = getFromFile ( fileEntry ) ;
      // The source is read from getFullFilename but written under getFilename, so destDir "out"
      // and filename "a/b.txt" give "out/a/b.txt".
      String toFile =   destDir
                      + File.separator
                      + fileEntry.getFilename() ;
      try
      {
        proj.copyFile ( fromFile, toFile ) ;
      }
      catch ( IOException ioe )
      {
        // The first failed copy aborts the stage; files already copied are left in place.
        throw new BuildException ( "Unable to copy file: "
                                 + fromFile
                                 + " to "
                                 + toFile
                                 , ioe ) ;
      }
    }
    
    // Retrieve the list of files which are to be copied
    // and place them in the META-INF sub-directory of the
    // output directory
    for ( Enumeration e = metaInfFiles.elements () ; e.hasMoreElements() ; )
    {
      FileEntry fileEntry = (FileEntry) e.nextElement() ;
      String fromFile = getFromFile ( fileEntry ) ;
      // META-INF entries go one level deeper, for example "out/META-INF/manifest.mf".
      String toFile =   destDir
                      + File.separator
                      + META_INF
                      + File.separator
                      + fileEntry.getFilename() ;
      try
      {
        proj.copyFile ( fromFile, toFile ) ;
      }
      catch ( IOException ioe )
      {
        throw new BuildException ( "Unable to copy META-INF file: "
                                 + fromFile
                                 + " to "
                                 + toFile
                                 , ioe ) ;
      }
    }
    
  } // end of execute method
  
  /**
   * Return the path of the file to copy from
   */
  private String getFromFile ( FileEntry fileEntry )
  {
    String fromFile ;
    if ( fileEntry.isAbsolute() )
    {
      fromFile = fileEntry.getFullFilename() ;
    }
    else
    {
      // Relative entries are resolved against the project base directory; absolute ones are used
      // as they are.
      String projbase = getProject().getBaseDir().getAbsolutePath() ;
      fromFile =  projbase
                 + File.separator
                 + fileEntry.getFullFilename() ;
    }
    return fromFile ;
  } // end of getFromFile method

} // end of CopyFilesStage


// (EOF)
