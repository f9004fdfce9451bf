package com.jalmedex.perf.counters;

import com.jalmedex.perf.timers.Timer;

import java.io.Serializable;

/**
 * Counter class keeps track of items processed, time elapsed
 * total items processed and total elapsed time and time between snapshot().
 * The data can be used to track performance and throughput.
 * This routines can update a snapshot counter as well, so that
 * the update period and total periods can be gotten in one complete snapshot
 * <b>and the delta can be reset atomically.</b>
 *
 */
public class PerfCounter implements Serializable
{
    /**
     * Used by getTPM to turn milliseconds into minutes.
     */
    private static final double MSEC_PER_MINUTE = 60000.0;

    private String name;
    private long totalCount;
    /**
     * totalTime and deltaTime hold timestamps: the start of counting and the start of the current
     * period, not durations.
     */
    private long totalTime;
    private long deltaCount;
    private long deltaTime;
    private long timerCount;
    private long timerTime;
    private long lastDeltaTPM;
    /**
     * The same object is returned by every snapshot() call and holds the previous period's values.
     */
    private PerfCounter snapshot;
    /**
     * True only for the snapshot copy, which rejects every update.
     */
    private boolean isSnapshot;
    
    /**
     * Constructs a new PerfCounter  This is the
     * entry point for applications to create new counters.
     */
    public PerfCounter(String name)
    {
        this(name, false);
    }
    
    /**
     * Constructs a new PerfCounter <br>
     * <i>Applications do not use this constructor ...</i>
     */
    protected PerfCounter(String name, boolean isSnapshot)
    {
        totalTime = System.currentTimeMillis();
        deltaTime = System.currentTimeMillis();

        this.name = name;
        this.isSnapshot = isSnapshot;
    }

    /**
     * Gets the name of the trackable operation
     */
    public String getName()
    {
	    return name;
    }

    /**
     * Gets the total number of runs applied to this counter
     */
    public synchronized long getTotalCount()
    {
        // deltaCount is folded into totalCount only at snapshot time, so both are added to give
        // the running total.
        return totalCount + deltaCount;
    }

    /**
     * Gets the time (in milliseconds) at which this counter started
     */
    public synchronized long getTotalTime()
    {
        return totalTime;
    }

    /**
     * Gets the total number of runs since the last snapshot or
     * the creation of the tracker if no snapshot has been took
     */
    public synchronized long getDeltaCount()
    {
        return deltaCount;
    }

    /**
     * Gets the time (in milliseconds) of the last snapshot or of
     * the creation of the counter if no snapshot has been taken before
     */
    public synchronized long getDeltaTime()
    {
        return deltaTime;
    }

    /**
     * Gets the total number of timers that contributed to
     * the timer time since the last snapshot
     */
    public synchronized long getTimerCount()
    {
        return timerCount;
    }
    
    /**
     * Gets the total time spent executing between timer.start() and timer.stop()
     * observations since the last snapshot.
     */
    public synchronized long getTimerTime()
    {
        return timerTime;
    }

    /**
     * Takes a snapshot of the current state and returns a <code>PerfCounter</code>
     * with the relevant counter's values.  The same snapshot object is reused
     * by subsequent calls.
     * The <code>PerfCounter</code> object that takes the snapshot will have
     * it's <code>deltaCount</code> and timer values reset to zero and its
     * <code>deltaTime</code> set to the current time.
     */
    public synchronized PerfCounter snapshot()
    {
        // The snapshot copy is read-only and is never itself snapshotted.
        if(isSnapshot) throw new RuntimeException("cannot update PerfCounter snapshot");

        if(snapshot == null)
        {            
            snapshot = new PerfCounter(this.name, true);
            // Set only once, as the counter's start time never changes.
            snapshot.totalTime = this.totalTime;
        }

        // clone this object into last
        snapshot.deltaTime = this.deltaTime;
        // Starts the next period now; the snapshot keeps the start of the period just closed.
        deltaTime = System.currentTimeMillis();

        snapshot.deltaCount = this.deltaCount;
        // The snapshot gets the total before this period is added. Example: total 100, delta 5
        // gives a snapshot total 100, delta 5 (reports 105), and this counter total 105, delta 0.
        snapshot.totalCount = this.totalCount;

        this.totalCount += deltaCount;
        this.deltaCount = 0;

        snapshot.timerCount = this.timerCount;
        this.timerCount = this.timerCount;
        this.timerCount = 0;

        snapshot.timerTime = timerTime;
        timerTime = 0;

        // Callers always get the same object; its values are overwritten by the next snapshot().
        return snapshot;
    }

    /**
     * Gets the previous snapshot.  This will be the snapshot from the
     * previous <code>snapshot()</code> call.
     */
    public PerfCounter getLastSnapshot()
    {
        return snapshot;
    }

    /**
     * Used by the Tracker manager to increment the transaction counter.
     */
    public synchronized void incrCounter()
    {
        if(isSnapshot) throw new RuntimeException("cannot update PerfCounter snapshot");

        this.deltaCount++;
    }

    public synchronized void incrCounter(long value)
    {
        if(isSnapshot) throw new RuntimeException("cannot update PerfCounter snapshot");

        this.deltaCount += value;
    }
    
    public synchronized void includeTimer(Timer timer) 
    {   
        if(isSnapshot) throw new RuntimeException("cannot update PerfCounter snapshot");

        this.timerCount++;
        // A timer also counts as one processed item.
        this.deltaCount++;
        // elapsed() stops a still-running timer, so including it ends its timing.
        this.timerTime += timer.elapsed();
    }
    
    /**
     * Gets the transactions per minute with the given number
     * of transactions that have occurred during the given time.
     */
    public static long getTPM(long time, long count)
    {
        double timecopy =(double)time/MSEC_PER_MINUTE;
        // A zero time yields 0 instead of dividing by zero. Example: 30000 ms and 50 items give
        // 0.5 minutes and 100 TPM.
        long tpm = (timecopy == 0) ? 0 : (long)((double)count/(double)timecopy);
        
        return tpm;
    }
}
