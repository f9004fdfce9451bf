package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.Taskdef;
import org.apache.tools.ant.types.Path;

/**
 * Ant target which compiles a Java project - used by Ant within
 * the JProject build system
 */
public class CompileStage extends Target
{
  public static final String COMPILE_TASKNAME = "jproject-javac" ;
  /**
   * Set by the constructor to the class registered under COMPILE_TASKNAME, or to "UNKNOWN" if the
   * nested Compiler class could not be loaded.
   */
  public static String COMPILE_CLASSNAME ;
  
  private boolean deprecation = false ;
  Vector filelist = new Vector () ;
  File destDir ;
  JProjectParser projParser ;
  
  /**
   * Creates a new compile stage
   */
  CompileStage ( Project proj, JProjectParser projParser )
  {
    setName ( "compile" ) ;
    setProject ( proj ) ;
    this.projParser = projParser ;
    try
    {
      // The class is loaded on first use and cached in compilerClass; later constructors reuse it.
      COMPILE_CLASSNAME = ( compilerClass == null
                          ? (compilerClass = loadClass("com.jalmedex.common.ccbuild.jproject.CompileStage$Compiler"))
                          : compilerClass
                          ).getName() ;
    }
    catch ( Throwable th )
    {
      System.err.println ( "Error initilising Jproject Compiler: " + th ) ;
      th.printStackTrace ( System.err ) ;
      COMPILE_CLASSNAME = "UNKNOWN" ;
    }
    // The taskdef is added even when loading failed, and then carries "UNKNOWN" as its class name.
    addCompilerTaskdef ( proj ) ;
  }

  /**
   * Add the taskdef so that Jproject can create a Javac compile task
   * using its own compiler
   */
  protected void addCompilerTaskdef ( Project proj )
  {
    // Defining this task lets execute() create it by name and cast the result to Compiler.
    Taskdef taskdef = (Taskdef) proj.createTask("taskdef") ;
    taskdef.setName ( COMPILE_TASKNAME ) ;
    taskdef.setClassname ( COMPILE_CLASSNAME ) ;
    taskdef.init () ;
    taskdef.execute () ;
  }
  
  /**
   * Set the destination directory
   * @param dirName The directory for the classfiles
   */
  public void setDestdir ( String dirName )
  {
    Project proj = getProject () ;
    // Relative names resolve against the Ant project's base directory.
    destDir = proj.resolveFile ( dirName ) ;
  }
  
  public String getDestdir ()
  {
    // Requires setDestdir to have been called first; otherwise destDir is null.
    return destDir.getAbsolutePath () ;
  }
  
  /**
   * Add a file to the list to compile
   * @param fileEntry The entry for a Java source file
   */
  public void addFile ( FileEntry fileEntry )
  {
    filelist.addElement ( fileEntry ) ;
  }
  
  /**
   * Returns a list of files which need to be compiled (either
   * because the .class file is missing, or older than
   * the .java file )
   */
  protected String[] makeFileList ()
  {
    Project proj = getProject () ;
    File projBaseDir = proj.getBaseDir () ;
    String projbase = projBaseDir.getAbsolutePath () ;
    
    Vector filesToCompile = new Vector () ;
    for ( Enumeration e = filelist.elements () ; e.hasMoreElements() ; )
    {
      FileEntry fileEntry = (FileEntry) e.nextElement () ;
      File srcFile ;
      if ( fileEntry.isAbsolute() )
      {
        srcFile = new File ( fileEntry.getFullFilename() ) ;
      }     
      else
      {
        srcFile = new File (  projbase
                             + File.separator
                             + fileEntry.getFullFilename() ) ;
      }
      // A missing source is only warned about and left out of the compile list, so the build goes
      // on.
      if ( ! srcFile.exists () )
      {
        proj.log ( "WARNING: File " + fileEntry.getFullFilename()
                 + " does not exist"
                 , proj.MSG_WARN ) ;
        continue ;
      }
      File destFile = new File ( fileEntry.getClassFilename(destDir) ) ;
      // lastModified is 0 for a missing class file, so a source with no class file always counts
      // as newer and is compiled.
      boolean srcNewer = destFile.lastModified () < srcFile.lastModified () ;
      proj.log ( "srcFile=" + srcFile + ",mod=" + srcFile.lastModified ()
               + " destFile=" + destFile + ",mod=" + destFile.lastModified()
               + " src.newer=" + srcNewer
               , proj.MSG_VERBOSE ) ;
      if ( srcNewer ) 
      {
        filesToCompile.addElement ( srcFile.getAbsolutePath() ) ;
      }
    }
    String[] files = new String [filesToCompile.size()] ;
    for ( int i=0; i<filesToCompile.size(); i++ )
    {
      files[i] = (String) filesToCompile.elementAt ( i ) ;
    }
    return files ;
  }
  
  public void setDeprecation ( boolean deprecation )
  {
    this.deprecation = deprecation ;
  }
  
  /**
   * Compile a project by invoking javac
   * only files whose class files are missing or out of date are compiled
   */
  public void execute()
    throws BuildException
  {
    Project proj = getProject () ;
    Path classpath = projParser.getClasspath () ;
        
    // Get the list of files whose class files are missing
    // or older than the source files
    String [] compileFilelist = makeFileList () ;
    // When nothing is out of date, no javac task is created.
    if ( compileFilelist.length > 0 )
    {              
      // Create a Javac Ant task to compile the source code
      Compiler javacTask = (Compiler) proj.createTask ( COMPILE_TASKNAME ) ;
      javacTask.setClasspath ( classpath ) ;
      javacTask.setDebug ( true ) ;
      javacTask.setDeprecation ( deprecation ) ;
      // Use the project base directory as the source directory
      javacTask.setBasedir ( proj.getBaseDir().getAbsolutePath() ) ;
      javacTask.setSrcdir ( new Path(proj,proj.getBaseDir().getAbsolutePath()) );
      // Srcdir and includes satisfy Javac's own setup. The files actually compiled come from
      // setCompileList, because Compiler's scanDir and resetFileLists do nothing.
      javacTask.setIncludes ( "**/*.java" ) ;
      javacTask.setCompileList ( compileFilelist ) ;
      javacTask.setDestdir ( destDir ) ;
      // init must come before execute.
      javacTask.init() ;              
      proj.log ( "Compiling", proj.MSG_VERBOSE ) ;
      javacTask.execute() ; 
    }
    else
    {
      proj.log ( "- No files require recompilation"
               , proj.MSG_INFO ) ;
    }
  } // end of execute method

  static Class compilerClass ;
  
  static Class loadClass ( String className )
  {
    try
    {
      return Class.forName ( className ) ;
    }
    catch ( ClassNotFoundException e )
    {
      // A missing class is rethrown as an Error, so callers need not declare it; the constructor
      // catches it as a Throwable.
      throw new NoClassDefFoundError ( e.getMessage() ) ;
    }
  } // end of loadClass method
  
  /**
   * This is our custom subclass of Javac with extra methods
   * that allow (some of ) the behaviour of the Javac task
   * to be modified
   */
  public static class Compiler extends Javac
  {
    String basedir ;
    
    public Compiler ()
    {
      super () ;
    }
    
    /**
     * This basedir is kept only in this field and is not handed to Javac.
     */
    public void setBasedir ( String dirName )
    {
      basedir = dirName ;
    }
    
    public String getBasedir ()
    {
      return basedir ;
    }
    
    /**
     * Force the list of files to compile
     */
    public void setCompileList ( String [] compileFiles )
    {
      // A null list is only warned about and leaves compileList as it was.
      if ( compileFiles == null )
      { System.err.println("WARNING: Null list supplied to setCompileList" ) ;
      }
      else
      {
        // compileList is the inherited Javac field holding the files that execute compiles.
        compileList = new File[compileFiles.length] ;
        for ( int i=0; i<compileFiles.length; i++ )
        {
          compileList[i] = new File ( compileFiles[i] ) ;
        }
      }
    }
    
    /**
     * Overrides Javac.scanDir with a no-op so the directory scan
     * does not change the forced compile list
     */
    protected void scanDir ( File srcDir, File destDir, String [] files )
    {
    }
    
    /**
     * Overrides Javac.resetFileLists with a no-op so the forced
     * compile list is not cleared
     */
    protected void resetFileLists ()
    {
    }
    
    /**
     * Logs the base directory and returns the superclass scanner
     */
    protected DirectoryScanner getDirectoryScanner ( File baseDir )
    {
      log ( "Compiler.getDirectoryScanner(baseDir="+baseDir+")", Project.MSG_VERBOSE ) ;
      return super.getDirectoryScanner(baseDir) ;
    }
    
  } // end of Compiler inner class

} // end of CompileStage


// (EOF)
