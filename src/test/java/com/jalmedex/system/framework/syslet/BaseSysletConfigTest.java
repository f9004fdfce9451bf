/*
 * Checks how a syslet config fills its declared parameters from command-line arguments, and how
 * the syslet manager resolves file paths against its base directory.
 */
package com.jalmedex.system.framework.syslet;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class BaseSysletConfigTest {

    @Test
    public void parseParamsTakesEachForm() {
        BaseSysletConfig cfg = new BaseSysletConfig();
        cfg.addParameter("p", new Integer(0));
        cfg.addParameter("port", new Integer(0));
        cfg.addParameter("host", "none");
        // Traced: -port takes the next argument, 80; -p=5 carries its value after the equals sign;
        // -host= has nothing after it, so h1, the next argument, is the value. -v and -debug name
        // no declared parameter.
        cfg.parseParams(new String[] {"-v", "-port", "80", "-p=5", "-debug", "-host=", "h1"});
        assertEquals(80, cfg.getIntegerParameter("port"));
        assertEquals(5, cfg.getIntegerParameter("p"));
        assertEquals("h1", cfg.getStringParameter("host"));
    }

    @Test
    public void filesResolveAgainstTheBaseDir() {
        File base = SysletManager.getInstance().getBaseDir();
        // A relative path is taken against the base directory, without the leading dot.
        assertEquals(new File(base, "logs"), SysletManager.getInstance().resolveFile("./logs"));
        // An absolute path keeps its root, with its dot parts removed.
        assertEquals(new File("/a/b"), SysletManager.getInstance().resolveFile(new File("/a/./b/.")));
    }
}
