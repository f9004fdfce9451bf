package com.jalmedex.perf.counters;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The transaction tracker class is used to create
 * periodic (60 seconds by default) loggings of throughput for particular
 * operations.  The transaction tracker's polling is done via a
 * <i>daemon</i> thread whose rate can be configured.
 * <br>
 * <br>
 * The transaction tracker is implemented as a static singleton.
 * <br>
 * <br>
 * When the tracker's update method fires (by timer with a pre-set frequency), it
 * sends <i>snapshot</i> PerfCounters to the <code>TrackerFormatter</code> interface
 * that can be defined by the user.  Applications may register a <code>TrackerFormatter</code>
 * to recieve the periodic transaction details; otherwise a default formatter is used.
 */
public class TransactionTracker
{   
    static final String MODULE = "perf.TransactionTracker";
    static final Logger logger = LogControl.getLogger(MODULE);

    private static final long DEFAULT_UPDATE_FREQ = 60;

    /**
     * Counters by name, accessed only from synchronized methods of the single tracker.
     */
    private static final Map register = new HashMap();

    private static TransactionTracker singleton;
    /**
     * Created by the private constructor, so it exists only once getInstance() has run.
     */
    private static TTThread updateThread;

    private long lastUpdateTime;
    private TrackerFormatter formatter;

    private TransactionTracker()
    {
        lastUpdateTime = System.currentTimeMillis();
        // Starts at 60 seconds; setUpdateFrequency can change it afterwards.
        updateThread = new TTThread(this, DEFAULT_UPDATE_FREQ);
        // Daemon, so the polling thread does not keep the JVM alive.
        updateThread.setDaemon(true);
        updateThread.start();
    }

    /**
     * Retrieves the singleton instance of the tracker
     */
    public static synchronized TransactionTracker getInstance()
    {        
        // Created lazily under the class lock, so only one tracker and one update thread are ever
        // started.
        if(singleton == null) singleton = new TransactionTracker();

        return singleton;
    }

    /**
     * Sets the frequency at which the transaction tracker will compute statistics and update counters
     * @param freq The frequency in <i>seconds</i>
     * @see TTThread
     */
    public synchronized void setUpdateFrequency(int freq)
    {
        updateThread.setUpdateFrequency(freq);
    }

    /**
     * Gets the frequency at which the transaction tracker will compute statistics and update counters
     * @see TTThread
     */
    public long getUpdateFrequency()
    {
        return(updateThread.getUpdateFrequency());
    }
    
    /**
     * Gets the given <i>operation</i> counter and returns a counter
     * object that can be tracked and updated by the user.  If the counter
     * is not found, then a new counter is created and stored
     * until an unregisterCounter() is called.
     */
    public synchronized PerfCounter getCounter(String name)
    {
        PerfCounter result = (PerfCounter) register.get(name);
        if(result == null)
        {
            result = new PerfCounter(name);
            
            // Registered under the lock, so concurrent callers asking for the same name get the
            // same counter.
            registerCounter(result);
        }
        return result;
    }
    
    /**
     * Registers a <code>PerfCounter</code> with the tracker under its name,
     * replacing any counter previously registered under that name.
     */
    public synchronized void registerCounter(PerfCounter counter)
    {
        // A replaced counter is left out of all later updates.
        register.put(counter.getName(), counter);
    }
    
    /**
     * Unregisters a counter.  This call removes the counter
     * from the internal registry map within the tracker.
     */
    public synchronized void unregisterCounter(PerfCounter counter)
    {
        register.remove(counter.getName());
    }
    
    /**
     * Registers an object that implements the <code>TrackerFormatter</code>
     * interface to send statistics and counter items to.  This allows the
     * application to log to a user defined log.
     */
    public void registerFormatter(TrackerFormatter formatter)
    {
        // Passing null makes getFormatter fall back to a new DefaultTrackerFormatter.
        this.formatter = formatter;
    }
    
    /**
     * Returns the current formatter that this tracker's transactions are
     * formatted with.  This method may be overridden to return an existing 
     * instance of a formatter or to instantiate a new formatter that should
     * only be used for the life of the returned formatter.
     */
    public synchronized TrackerFormatter getFormatter() 
    {
		// Created on first use and kept from then on.
		if(formatter == null) formatter = new DefaultTrackerFormatter();

		return formatter;
    }
    synchronized void updateEvent()
    {
        TrackerFormatter formatter = getFormatter();
        if(formatter == null) return;
        
        long totalCount = 0;
        long deltaCount = 0;
        long startTime = 0;

        try
        {
            long now = System.currentTimeMillis();
            // earliest counter start time, found below
            startTime = now;

            // sum all registered counters
            for(Iterator iter = register.keySet().iterator(); iter.hasNext();)
            {
                PerfCounter counter = (PerfCounter) register.get(iter.next());
                // Locks each counter, so its totals and its snapshot reflect the same moment and
                // no increment slips in between reading and resetting.
                synchronized(counter)
                {
                    // Read before snapshot() resets deltaCount to zero.
                    totalCount += counter.getTotalCount();
                    deltaCount += counter.getDeltaCount();
    
                    long then = counter.getTotalTime();
                    // Keeps the earliest counter start time for the overall elapsed time.
                    if(then < startTime) startTime = then;
    
                    // grab a snapshot and send it along.
                    PerfCounter snapshot = counter.snapshot();
    
                    formatter.outputCounter(now, snapshot);
                }
            }

            // Passes time since the oldest counter started, then time since the last update.
            // Example: counters started at 1000 and 5000, now 65000, last update 5000 give 64000
            // and 60000.
            formatter.outputTotals(now - startTime, now - lastUpdateTime, totalCount, deltaCount);

            // Set only on success, so after a failure the next update's period also covers this
            // one.
            lastUpdateTime = System.currentTimeMillis();
        }
        catch(Throwable th)
        {
            // Failures are logged here rather than passed up to the update thread.
            logger.error("failed running TransactionTracker update", th);
        }

    }

}
