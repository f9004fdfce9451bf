package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Java;

/**
 * Ant target which compiles IDL files into Java
 * by running the IDL compiler class named by the idl.class property
 */
public class IdlCompileStage extends Target
{
  /**
   * These are literal property references, resolved in execute, so values set after this stage is
   * built still apply.
   */
  private static final String idlClassProp = "${idl.class}" ;
  private static final String idlClasspathProp = "${idl.classpath}" ;
  
  Vector idlFiles = new Vector () ;
  String destDir ;
  String idlGenRoot ;
  String idlGenPackage ;
  JProjectParser projParser ;
  
  /**
   * Creates a new stage for compiling an IDL file into Java
   * stubs and skeletons
   */
  IdlCompileStage ( Project proj, JProjectParser projParser )
  {
    setName ( "idlcompile" ) ;
    setProject ( proj ) ;
    this.projParser = projParser ;
  }
  
  public void setIdlGenRoot ( String idlGenRoot )
  {
    this.idlGenRoot = idlGenRoot ;
  }
  
  public void setIdlGenPackage ( String idlGenPackage )
  {
    this.idlGenPackage = idlGenPackage ;
  }
  
  /**
   * Set the destination directory
   * @param dirName The root directory for the Java stubs and skeletons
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
   * Add an IDL filename to be processed
   * @param idlFilename The name of an IDL file
   */
  public void addFilename ( String idlFilename )
  {
    idlFiles.addElement ( idlFilename ) ;
  }
  
  /**
   * Invoke the IDL Compiler on each supplied IDL file
   * This Ant target runs the Java task with the
   * IDL compiler class name and classpath taken from project properties
   */
  public void execute()
    throws BuildException
  {
    Project proj = getProject() ;
    String idlClassname  = ProjectHelper.replaceProperties ( proj, idlClassProp,    proj.getProperties() ) ;
    String idlClasspath  = ProjectHelper.replaceProperties ( proj, idlClasspathProp, proj.getProperties() ) ;
    
    for ( Enumeration e = idlFiles.elements() ; e.hasMoreElements() ; )
    {     
      String idlFilename = (String) e.nextElement();
      File idlFile = new File ( proj.getBaseDir(), idlFilename ) ;
      // A missing file is only logged, and the compiler is still run for it.
      if ( ! idlFile.exists() )
      {
        proj.log ( "idl file " + idlFilename
                 + " does not exist"
                 , Project.MSG_INFO ) ;
      }
      proj.log ( "Processing IDL file: " + idlFilename, Project.MSG_INFO ) ;
      proj.log ( "IDL class name is: " + idlClassname, Project.MSG_INFO ) ;
      proj.log ( "IDL classpath is: " + idlClasspath, Project.MSG_INFO ) ;
      
      // Invoke the Java to run the IDL Compiler
      Java javaTask = (Java) proj.createTask("java") ;
      javaTask.setClassname ( idlClassname ) ;
      // All arguments go in one space-separated string, for example "-d gen -p com.x Foo.idl", so
      // the values must not contain spaces.
      javaTask.setArgs (   "-d " + idlGenRoot + " "
                         + "-p " + idlGenPackage + " "
                         + idlFilename ) ;
      // -classpath is passed as a JVM argument, which only takes effect because the task forks a
      // new JVM.
      javaTask.setJvmargs ( "-classpath " + idlClasspath ) ;
      javaTask.setFork ( true ) ;
      javaTask.init() ;
      javaTask.execute() ;
    }
  }

} // end of IdlCompileStage


// (EOF)
