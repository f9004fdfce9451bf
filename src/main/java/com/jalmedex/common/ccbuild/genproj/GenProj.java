/*
 * Command-line entry point that reads a project name and a list of base directories, then has
 * CreateProject scan those directories and write the project file. Parsing and builder
 * construction run in a first try block, and directory registration and generation run in a
 * second. Each failure path ends the process with its own exit status: 999 for runtime errors or
 * other throwables during setup, 1 for other exceptions during setup, 2 for any failure during
 * generation, and 0 on success.
 */
package com.jalmedex.common.ccbuild.genproj;

import cmdline.ApplicationSettings;
import cmdline.BooleanToken;
import cmdline.StringToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GenProj
{
  // Parameter definitions
  static ApplicationSettings cmdargs = new ApplicationSettings () ;
  static BooleanToken opt_verbose      = new BooleanToken ( "v", 
                                                          "verbose flag turned on or off",
                                                          "",
                                                           2,
                                                           false ) ;
  static StringToken  arg_projname     = new StringToken ( "projname",
                                                           "Project name",
                                                           "",
                                                           32,
                                                           null ) ;
  static StringToken opt_dirs         = new StringToken ( "basedirs",
                                                           "Source base directories name",
                                                           "",
                                                           44,
                                                           null ) ;
  // Register the command line parameters
  static
  {
    // The tokens are registered once, when the class loads, so cmdargs knows them before main
    // calls parseArgs.
    cmdargs.addToken ( opt_verbose ) ;
    cmdargs.addToken ( arg_projname ) ;
    cmdargs.addToken ( opt_dirs ) ;
  }
  public static void main(String args[]) 
  {
    boolean verbose = false ;
    String projName = null ;
    ArrayList baseDirs = new ArrayList () ;
    CreateProject projBuilder = null ;
    try
    {
      cmdargs.parseArgs ( args ) ;
      verbose = opt_verbose.getValue() ;
      projName = arg_projname.getValue() ;
      // Each value of the basedirs token becomes one File, in the order the token returns them.
      int numDirs = opt_dirs.numberOfValues() ;
      for ( int i=0; i<numDirs; i++ )
      {
        baseDirs.add ( new File ( opt_dirs.getValue(i) ) ) ;
      }
      projBuilder = new CreateProject ( projName ) ;
    }
    catch ( RuntimeException rte )
    {
      rte.printStackTrace () ;
      System.err.println ( "\nUnable to proceed - halting" ) ;
      System.exit(999) ;
    }
    catch ( Exception ex )
    {
      // An exception that is not a RuntimeException exits with status 1 and prints no stack trace,
      // unlike the other two handlers.
      System.err.println ( "\nHalting" ) ;
      System.exit(1) ;
    }
    catch ( Throwable err )
    {
      err.printStackTrace() ;
      System.err.println ( "\nUnable to proceed - halting" ) ;
      System.exit(999) ;
    }
    try
    {
      // projBuilder can be null only if setup failed, and every setup handler has already called
      // System.exit by then.
      for ( Iterator iter = baseDirs.iterator () ; iter.hasNext () ; )
      {
        File dir = (File) iter.next () ;
        projBuilder.addBaseDir ( dir ) ;
      }
      projBuilder.generate () ;
      System.exit(0) ;
    }
    catch ( Throwable err )
    {
      err.printStackTrace() ;
      System.err.println ( "\nUnable to proceed - halting" ) ;
      System.exit(2) ;
    }
  }

} // end of GenProj


// (EOF)
