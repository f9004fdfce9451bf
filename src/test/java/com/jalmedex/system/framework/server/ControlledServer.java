package com.jalmedex.system.framework.server;

import com.jalmedex.system.framework.syslet.SysletDesc;
import com.jalmedex.system.framework.syslet.SysletManager;

/**
 * A start that hands in the echo subsystem, then makes the server's control and
 * housekeeping calls one after another and closes it (run by ServerStartTest in its own JVM).
 */
public class ControlledServer extends Main {

    public ControlledServer(String[] args) {
        super(args);
    }

    public SysletDesc[] getSubsystemDetails() {
        return new SysletDesc[] { new SysletDesc("echo", EchoSyslet.class, EchoSyslet.Config.class) };
    }

    public static void main(String[] args) {
        ControlledServer server = new ControlledServer(args);
        server.run();
        SysletManager.getInstance().runHousekeepingJob("logger", logSyslet.getDailyJob(), "daily");
        SysletManager.getInstance().runDailyJobs();
        server.setDebug(2);
        server.setDebug("my.flag", 5);
        server.dumpThreads(true);
        server.dumpServerConfig();
        server.close();
    }
}
