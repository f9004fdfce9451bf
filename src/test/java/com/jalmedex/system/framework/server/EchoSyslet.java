package com.jalmedex.system.framework.server;

import com.jalmedex.system.framework.syslet.BaseSysletConfig;
import com.jalmedex.system.framework.syslet.StandardSyslet;
import com.jalmedex.system.framework.syslet.SysletConfiguration;

/**
 * A subsystem as a caller of the framework writes one: its parameters come from
 * server.cfg and the command line, and it has a daily job.
 */
public class EchoSyslet extends StandardSyslet {

    public static class Config extends BaseSysletConfig {
        public Config() {
            addParameter("greeting", "hello");
            addParameter("count", new Integer(1));
        }
    }

    public String getDescription() {
        return "echo";
    }

    public void init(SysletConfiguration cfg) {
        getLogger().info("echo init greeting=" + cfg.getStringParameter("greeting")
                         + " count=" + cfg.getIntegerParameter("count"));
    }

    public Runnable getDailyJob() {
        return new Runnable() {
            public void run() {
                getLogger().info("echo daily job ran");
            }
        };
    }

    public void close() {
        getLogger().info("echo closed");
    }
}
