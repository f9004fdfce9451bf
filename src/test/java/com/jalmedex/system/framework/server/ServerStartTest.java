/*
 * Starts the server's main class in a separate JVM with the test's class path and the temporary
 * folder as working directory, writes the config files it reads there, and checks its output file
 * or log file. Most tests wait for the housekeeping start line, check the process is still
 * running, and then destroy it. The last one runs ControlledServer, which exits by itself, and
 * checks the logs it wrote.
 */
package com.jalmedex.system.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server in its own JVM, in a working directory that holds its config files.
 */
public class ServerStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        // Creates parent directories first, for files such as conf/debug.properties and logs.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    private static String read(File file) throws IOException {
        // A missing file reads as empty text, so polling can begin before the server has made the
        // file.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /**
     * Uses the java binary under java.home and the current class path; stderr is merged into the
     * output file.
     */
    private Process start(Class mainClass, File out, String... args) throws IOException {
        List command = new ArrayList(Arrays.asList(new String[] {
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), mainClass.getName() }));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(tmp.getRoot())
            .redirectErrorStream(true).redirectOutput(out).start();
    }

    /** Waits until the output holds the text, failing if the server ends or 30 s pass. */
    private static String waitFor(Process p, File out, String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            String output = read(out);
            if (output.contains(text)) return output;
            // Fails at once if the server has ended, instead of waiting the whole 30 s.
            assertTrue("server ended early:\n" + output, p.isAlive());
            Thread.sleep(100);
        }
        throw new AssertionError("no '" + text + "' in:\n" + read(out));
    }

    /** Starts the server and returns what it wrote into the output file, or the log if one is given. */
    private String runToStart(File log, String... args) throws Exception {
        // newFile refuses a file that already exists, so each test can call this only once.
        File out = tmp.newFile("out.txt");
        Process p = start(Server.class, out, args);
        try {
            File watched = log == null ? out : log;
            // Waits on the log when one is given, since with a log file the line appears there.
            waitFor(p, watched, "Initializing server housekeeping jobs");
            // Waits one more second, then checks that the server has not stopped after startup.
            Thread.sleep(1000);
            assertTrue("the server keeps running", p.isAlive());
            return read(watched);
        } finally {
            // Destroyed in finally so no server outlives the test, then given up to 10 s to end.
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void startsWithNoArguments() throws Exception {
        String output = runToStart(null);
        assertTrue(output, output.contains("System summary"));
        assertTrue(output, output.contains("Java version: " + System.getProperty("java.version")));
    }

    @Test
    public void optionsSetPropertiesAndDebugLevels() throws Exception {
        // Traced: -Dfoo and bar set foo from the next argument, -Dempty= sets an empty value,
        // -Dbaz=qux sets the value after the equals sign.
        String output = runToStart(null, "-Dfoo", "bar", "-Dempty=", "-Dbaz=qux", "-v", "-debuglevel", "3", "-listdebug");
        assertTrue(output, output.contains("Set system property foo=bar"));
        // The line break right after the equals sign shows the value is empty.
        assertTrue(output, output.contains("Set system property empty=\n"));
        assertTrue(output, output.contains("Set system property baz=qux"));
        // Main's own logger was made before -debuglevel was read
        assertTrue(output, output.contains("Dump of system config:"));
        assertTrue(output, output.contains("Debug flag: common.xmlutils.XmlUtils = DebugFlag[common.xmlutils.XmlUtils=3]"));
    }

    @Test
    public void debugPropertiesSetFlagsAndFilters() throws Exception {
        // my.flag is set explicitly; the filter patterns are tried per flag, and only
        // common.xmlutils.* matches XmlUtils, giving 4.
        write(new File(tmp.getRoot(), "conf/debug.properties"),
              "my.flag=7\ndebugFilter=nomatch.*=1, common.xmlutils.*=4\n");
        String output = runToStart(null, "-listdebug");
        assertTrue(output, output.contains("DebugFlag[my.flag=7,explicit]"));
        assertTrue(output, output.contains("DebugFlag[common.xmlutils.XmlUtils=4]"));
        // A flag that no pattern matches keeps level 0.
        assertTrue(output, output.contains("DebugFlag[timer/com.jalmedex.dynread.dirscan.AbstractScanner=0]"));
    }

    @Test
    public void serverCfgAndArgumentsConfigureTheLogFile() throws Exception {
        write(new File(tmp.getRoot(), "server.cfg"),
              "<config><logger><use.log.file>true</use.log.file></logger></config>");
        // The log file name begins with today's date in yyyyMMdd form.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // -log.dir overrides the log directory, resolved against the working directory, and the
        // first log of the day gets the suffix -1.
        String log = runToStart(new File(tmp.getRoot(), "mylogs/" + today + "-1.log"), "-v", "-log.dir", "./mylogs");
        assertTrue(log, log.contains("[main] <Main> Initializing server housekeeping jobs"));
    }

    @Test
    public void subsystemControlCallsAndHousekeeping() throws Exception {
        // The greeting comes from server.cfg; the count of 3 comes from the command line.
        write(new File(tmp.getRoot(), "server.cfg"),
              "<config><logger><use.log.file>true</use.log.file><log.dir>logs</log.dir></logger>"
              + "<echo><greeting>from-cfg</greeting></echo></config>");
        // A log file 30 days old, which the housekeeping run must delete.
        File old = new File(tmp.getRoot(), "logs/20000101-1.log");
        write(old, "old");
        old.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        File out = tmp.newFile("out.txt");
        Process p = start(ControlledServer.class, out, "-debug", "-count", "3");
        // ControlledServer closes itself; 60 s is allowed, and the exit code must be 0, with the
        // output shown on failure.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(read(out), 0, p.exitValue());

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The run writes two log files for the day; the echo daily job's line is expected in the
        // second one.
        File first = new File(tmp.getRoot(), "logs/" + today + "-1.log");
        File second = new File(tmp.getRoot(), "logs/" + today + "-2.log");
        assertFalse("old log deleted", old.exists());
        String log = read(first) + read(second);
        assertTrue(log, log.contains("echo init greeting=from-cfg count=3"));
        assertTrue(log, log.contains("Running daily job for logger"));
        assertTrue(log, read(second).contains("echo daily job ran"));
        assertTrue(log, log.contains("Set debug level = 2"));
        assertTrue(log, log.contains("Set debug level = 5 for my.flag"));
        assertTrue(log, log.contains("<THREADS> Server Thread Listing:"));
        assertTrue(log, log.contains("DustmanThread"));
        assertTrue(log, log.contains("greeting=from-cfg"));
        assertTrue(log, log.contains("Shutting down subsystem: echo"));
        assertTrue(log, log.contains("echo closed"));
    }
}
