package com.jalmedex.common.ccbuild.util;

/**
 * Receives the progress messages of a TokenSubber, so a host (such as an Ant task) can log them
 * its own way. Levels are TokenSubber's: 0 error, 1 warning, 2 info, 3 verbose, 4 debug.
 */
public interface TokenSubWrapper
{
  public void logMessage ( String message, int logLevel ) ;
}
