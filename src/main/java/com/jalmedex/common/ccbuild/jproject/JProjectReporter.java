package com.jalmedex.common.ccbuild.jproject;

import java.io.PrintStream;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

/**
 * Reports the progress of a generated JProject build on a print stream: each stage as it starts,
 * and the messages logged at info level or above (verbose level too when verbose is on).
 */
public class JProjectReporter implements BuildListener
{
  private PrintStream out ;
  private boolean verbose ;

  public JProjectReporter ( PrintStream out )
  {
    this.out = out ;
  }

  public void setVerbose ( boolean verbose )
  {
    this.verbose = verbose ;
  }

  public void buildStarted ( BuildEvent event )
  {
  }

  public void buildFinished ( BuildEvent event )
  {
  }

  public void targetStarted ( BuildEvent event )
  {
    out.println ( "JProject " + event.getTarget().getName() + ":" ) ;
  }

  public void targetFinished ( BuildEvent event )
  {
  }

  public void taskStarted ( BuildEvent event )
  {
  }

  public void taskFinished ( BuildEvent event )
  {
  }

  public void messageLogged ( BuildEvent event )
  {
    int level = verbose ? Project.MSG_VERBOSE : Project.MSG_INFO ;
    if ( event.getPriority() <= level )
    {
      String prefix = event.getTask() == null ? "" : "[" + event.getTask().getTaskName() + "] " ;
      out.println ( prefix + event.getMessage() ) ;
    }
  }
}
