/*
 * Forks a JVM running main, which starts an outer and then an inner timer, stops outer first and
 * inner second, and prints whether inner ended up stopped. The first run has a debug.properties
 * that enables timers in the child's working directory. Its output must hold the inner timer line
 * before the outer one. After the file is deleted, a second run must print no TIMER lines. fork
 * matches the counters test's fork except that it also sets the working directory.
 */
package com.jalmedex.perf.timers;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * debug.properties is found relative to the working directory, so the timers run in a
 * forked JVM whose working directory holds one.
 */
public class TimerManagerTest {

    /** Run in the forked JVM. */
    public static void main(String[] args) throws Exception {
        Timer outer = TimerManager.start("t3.outer");
        Timer inner = TimerManager.start("t3.inner");
        Thread.sleep(5);
        TimerManager.stop(outer);
        TimerManager.stop(inner);
        // The null check makes this line print false, rather than throw, if start returned null.
        System.out.println("inner stopped=" + (inner != null && inner.isStopped()));
    }

    @Test
    public void timersEnabledInDebugPropertiesWriteTimerLines() throws Exception {
        File dir = Files.createTempDirectory("t3timers").toFile();
        try {
            FileWriter w = new FileWriter(new File(dir, "debug.properties"));
            w.write("timers/enable=true\n");
            w.close();
            String out = fork(dir, TimerManagerTest.class);
            int innerAt = out.indexOf("TIMER(*t3.inner): ");
            int outerAt = out.indexOf("TIMER(t3.outer): ");
            // inner's line is expected before outer's even though outer was stopped first.
            assertTrue(out, innerAt >= 0 && outerAt > innerAt);
            assertTrue(out, out.contains("inner stopped=true"));

            // without the flag nothing is timed
            new File(dir, "debug.properties").delete();
            out = fork(dir, TimerManagerTest.class);
            assertFalse(out, out.contains("TIMER("));
        } finally {
            for (File f : dir.listFiles()) f.delete();
            // Only plain files are created in dir, so deleting its entries empties it before it is
            // removed.
            dir.delete();
        }
    }

    static String fork(File dir, Class main) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, main.getName()).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }
}
