package com.jalmedex.system.framework.server;

import com.jalmedex.system.framework.syslet.SysletDesc;

/**
 * The plain server start: sets up the logger and the housekeeping jobs and
 * loads no further subsystem. Callers of the framework hand in their own
 * subsystems by extending Main.
 */
public class Server extends Main {

  public Server(String[] args) {
    super(args);
  }

  public SysletDesc[] getSubsystemDetails() {
    return new SysletDesc[0];
  }

  public static void main(String[] args) {
    new Server(args).run();
  }

}
