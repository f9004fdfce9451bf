/*
 * Creates a plain and a monitored counter, changes both, and waits until the monitor reports the
 * monitored one to the PERF log4j category. After all tests the monitor's clock daemon is shut
 * down and the factory's monitor field cleared through reflection.
 */
package com.jalmedex.system.framework.counter;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.lang.reflect.Field;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import org.apache.log4j.Category;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Test;

public class CounterFactoryTest {

    @AfterClass
    public static void stopMonitorThread() throws Exception {
        // The private static clockDaemon field holds the daemon that runs the monitor.
        Field f = CounterMonitor.class.getDeclaredField("clockDaemon");
        f.setAccessible(true);
        ((ClockDaemon)f.get(null)).shutDown();
        // a later monitored counter then schedules a new monitor (and restarts the daemon)
        Field m = CounterFactory.class.getDeclaredField("monitor");
        m.setAccessible(true);
        m.set(null, null);
    }

    @Test
    public void monitoredCountersAreReportedToPerf() throws Exception {
        StringWriter out = new StringWriter();
        Category perf = Category.getInstance("PERF");
        WriterAppender app = new WriterAppender(new PatternLayout("%m%n"), out);
        perf.addAppender(app);
        try {
            Counter plain = CounterFactory.createIntCounter("t3.plain");
            // Starts at 10 and is monitored; the plain counter is not monitored.
            Counter watched = CounterFactory.createIntCounter("t3.watched", 10, true);
            plain.increment();
            // 10 plus five increments is 15, the high mark; one decrement leaves 14.
            for (int i = 0; i < 5; i++) watched.increment();
            watched.decrement();
            // Polls up to 60 times 50 ms, about 3 s, and stops as soon as the monitor has written
            // a line about the counter.
            for (int i = 0; i < 60 && out.toString().indexOf("t3.watched") < 0; i++) Thread.sleep(50);

            assertTrue(out.toString(), out.toString().startsWith("t3.watched 14 = 4.0 per sec"));
            // An unmonitored counter is never reported.
            assertFalse(out.toString().contains("t3.plain"));
            assertEquals("Counter(t3.watched) : 14 last=14 low=10 high=15", watched.toString());
            // A null counter reads 0.
            assertEquals(0, CounterFactory.createNullCounter("t3.null").read());
        } finally {
            perf.removeAppender(app);
        }
    }
}
