/*
 * Runs TransactionTracker in a child JVM through main and checks the report it prints. main
 * records two periods: orders 30+1=31 and lookups 9 before the first updateEvent, then lookups 2
 * before the second. The test checks the merged output for per-counter and TOTAL lines. It also
 * pins two results of PerfCounter.getTPM.
 */
package com.jalmedex.perf.counters;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * The tracker's update thread cannot be stopped, so the tracker runs in a forked JVM.
 */
public class TransactionTrackerTest {

    /** Run in the forked JVM. */
    public static void main(String[] args) throws Exception {
        TransactionTracker tracker = TransactionTracker.getInstance();
        tracker.getCounter("t3.orders").incrCounter(30);
        tracker.getCounter("t3.orders").incrCounter();
        tracker.getCounter("t3.lookups").incrCounter(9);
        tracker.updateEvent();
        tracker.getCounter("t3.lookups").incrCounter(2);
        tracker.updateEvent();
    }

    @Test
    public void countersReportedThroughDefaultFormatter() throws Exception {
        String out = fork(TransactionTrackerTest.class);
        assertTrue(out, out.contains("t3.orders: count=31 "));
        assertTrue(out, out.contains("t3.lookups: count=9 "));
        // First-period TOTAL: 31+9=40.
        assertTrue(out, out.contains("TOTAL: count=40 "));
        // the second period reports only its own counts against the running totals
        assertTrue(out, out.contains("t3.orders: count=0 tpm=0 total=31 "));
        assertTrue(out, out.contains("t3.lookups: count=2 "));
        assertTrue(out, out.contains("TOTAL: count=2 "));
        // Running total after the second period: 40+2=42.
        assertTrue(out, out.contains(" total=42 "));
        assertEquals(100, PerfCounter.getTPM(30000, 50));
        assertEquals(0, PerfCounter.getTPM(0, 50));
    }

    static String fork(Class main) throws Exception {
        // Prefers the class path Surefire passes to tests, falling back to the JVM's own.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, main.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream; stderr is merged, so exceptions in the child appear in the
        // assertion message along with any exit code other than 0.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }
}
