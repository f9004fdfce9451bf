/*
 * Samples every registered counter once per second on a background clock and writes a "PERF" log
 * line for each counter whose value rose since the last sample. addCounter appends to a
 * synchronized list, and run copies that list before each pass. Each line gives the new value and
 * the rise shown as a rate by getCounterRate.
 */
package com.jalmedex.system.framework.counter;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import com.jalmedex.logger.Log;
import com.jalmedex.logger.LogPrintStream;

import java.util.Enumeration;
import java.util.Vector;

/** <p>
    The counter monitor runs the master task for monitoring counters.
    The CounterFactory creates one lazily when the first monitored counter is registered.
*/

public class CounterMonitor implements Runnable {


    public static final int MONITOR_DELAY = 1000; // 1 sec
    private static ClockDaemon clockDaemon = new ClockDaemon();
    private Vector counters = new Vector();

    private LogPrintStream report;

    CounterMonitor() {
        this.report = new LogPrintStream("PERF");

        // Check once per second
        
        clockDaemon.executePeriodically(MONITOR_DELAY,
                                        this, false);
        
        Log.admin("Created counter monitor");
    }
    
    public void addCounter(Counter counter) {
        counters.addElement(counter);
    }


    public void run() {
        // Iterates a copy, so counters added by other threads during a pass don't disturb the
        // enumeration; they are sampled on the next tick.
        Vector ctrs = (Vector)counters.clone();
        for (Enumeration e = ctrs.elements(); e.hasMoreElements(); ) {
            Counter counter = (Counter)e.nextElement();
            long lastReading = counter.getLastValue();
            long currentReading = counter.read();

            // Falls and unchanged values print nothing, but read() has still cached the new value,
            // so the next rise is measured from here.
            if (currentReading > lastReading) {
                report.println(counter.getName() + " " +
                               currentReading + " = " +
                               getCounterRate(currentReading,
                                              lastReading,
                                              MONITOR_DELAY));
                
            }
        }
    }

    private static final String[] rateUnits = new String[]{"ms","sec","min","hour","day"};
    private static final long[] rateFactors = new long[] {1L,1000L,60000L,3600000L,86400000L};
    
    /**
     * The rate is first per millisecond, then scaled to the first unit in which it reaches one.
     * For example, a rise of 5 over 1000 ms gives 0.005 per ms, which becomes "5.0 per sec". If
     * the rate stays below one even per day, it is shown per ms.
     */
    protected String getCounterRate(long current, long last, long timeInterval) {
        long diff = current - last;
        double rawRate = ((double)diff * 1.0) / timeInterval;

        String unit = null;
        long factor = 1;
        
        // Pick the smallest time unit in which the rate is at least one
        for (int i=0; i<rateFactors.length; i++) {
            double rate = rateFactors[i] * rawRate;
            if (rate >= 1.0) {
                unit = rateUnits[i];
                factor = rateFactors[i];
                break;
            }
        }
        if (unit == null) {
            unit = "ms";
            factor = 1L;
        }

        String rateDisplay = String.valueOf(rawRate * factor);
        return rateDisplay + " per " + unit;
    }
}
