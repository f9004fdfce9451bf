package com.jalmedex.perf.timers;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Debug timers give fine granularity timing information on operations
 * within applications.  This class provides the methods to set timers
 * within an application code that can then perform measurements upon a
 * object construction and or initialization period, multiple states of an
 * algorithm's performance or the time to transmit of a message.
 *
 * <p>
 * TimerManager must be turned on by the "timers/enable" flag.  If this
 * is not set, then the calls to <code>start</code> and <code>stop</code>
 * do nothing.
 * <p>
 *
 * <p>
 * Timers should be checked for complete mismatched start/stop pairs 
 * for the calling thread.  See stop() method.
 * <p>
 */
public final class TimerManager {

    private static final String MODULE = "common.perf.TimerManager";

    private static final String DOTIMING = "timers/enable";
    private static final String DOBATCH = "timers/batch";
    private static final String VERBOSE = "timers/verbose";

    static final Logger logger = LogControl.getLogger(MODULE);
    static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    
    /**
     * Timing, batch and verbose output are on only when the flag is both active and explicitly
     * set.
     */
    public static boolean doTiming = DebugControl.getDebugFlag(DOTIMING).isActive() &&
        DebugControl.getDebugFlag(DOTIMING).isExplicit();
    public static boolean batchOutput = DebugControl.getDebugFlag(DOBATCH).isActive() &&
        DebugControl.getDebugFlag(DOBATCH).isExplicit();
    public static boolean doVerbose = DebugControl.getDebugFlag(VERBOSE).isActive() &&
        DebugControl.getDebugFlag(VERBOSE).isExplicit();

    /**
     * Logs elapsed time; verbose output adds start and stop relative to this handler's own
     * creation time, not the per-thread zero time.
     */
    static TimerOutput outputHandler = new TimerOutput() {

        private long zeroTime = System.currentTimeMillis();
    
        public void write(Timer timer) {
            // elapsed() stops a still-running timer and prefixes its name with '*'.
            long elapsed = timer.elapsed();
            String msg = "TIMER(" + timer.getName() + "): " + elapsed + "ms" +
                (doVerbose ? " start="+(timer.startTime - zeroTime) + " stop="+(timer.stopTime - zeroTime) : "");
            
            logger.info(msg);
        }
    };

    /**
     * Each thread gets its own TimerTls, so start and stop pairs are tracked per thread without
     * locking.
     */
    static final ThreadLocal threadLocal = new ThreadLocal() {
        protected Object initialValue() { return new TimerTls(); }
    };

    private TimerManager() {}

    /**
     * Generate a new timer with the given name and active debug flag
     */
    public static Timer start(String name, DebugFlag active) {
        // A null flag adds no condition; only the global timing switch applies.
        if (active != null && !active.isActive()) return null;
        return start(name);
    }

    /**
     * Generate a new timer with the given and stacks the
     * timer on the current thread's stack.
     */
    public static Timer start(String name) {
        
        // Returns null when timing is off; stop() accepts null.
        if(!doTiming) return null;        
        TimerTls tls = (TimerTls) threadLocal.get();
        
        Timer timer = createTimer(name);
        // Copies the thread's zero time, so later zeroTimers calls do not affect this timer.
        timer.setZeroTime(tls.zeroTime);
        
        if(DEBUG.isActive()) logger.debug("starting timer: " + name + " (start="+timer.startTime+")");
        tls.active.push(timer);
        // Membership set that stop uses to spot timers not started on this thread.
        tls.timers.add(timer);
        // In batch mode timers stay in output until dumpOutput writes them.
        if(batchOutput) tls.output.add(timer);

        return timer;
    }

    /**
     * Stops the last timer available in the calling thread's timer
     * stack (should be the passed timer).  Timers stacked above the passed
     * timer are stopped as well and their names are prefixed with "*".
     * A timer that is not known to the calling thread is simply stopped.
     */
    public static void stop(Timer _timer) {
        
        if(!doTiming || _timer == null) return;
        TimerTls tls = (TimerTls) threadLocal.get();

        // A timer started on another thread or dropped by cleanup is only stopped, never written.
        if(!tls.timers.contains(_timer)) {
            if(DEBUG.isActive()) logger.debug("stopping missing timer: " + _timer.getName());
            _timer.stop();
            return;
        }

        // eliminate non-stopped timers and non matching.
        Timer timer = null;
        boolean match = false;
        // Pops until the given timer is found; every timer above it is stopped and marked '*'.
        // Example: with A, B, C running, stop(A) stops C, then B, then A.
        for (int size = tls.active.size(); !match && --size >= 0; ) {
            timer = (Timer) tls.active.pop();
            tls.timers.remove(timer);
            
            timer.stop();
            if(DEBUG.isActive()) logger.debug("stopped timer: " + timer.getName());

            match = timer == _timer;
            if (!match) timer.setName("*" + timer.getName());
            // Immediate mode writes and frees each timer as it is popped; batch mode leaves it in
            // output.
            if(!batchOutput) {
                outputTimer(timer);
                freeTimer(timer);
            }
        }
    }

    /**
     * Clean up the threadlocal timer list.
     */
    public static void cleanup() {
        if(!doTiming) return;
        // Replaces the calling thread's whole state; batched timers not yet dumped are dropped.
        threadLocal.set(new TimerTls());
    }

    /**
     * Dumps the currently stored output list for the current thread. Do not
     * mix start/stop/cleanups and dumpOutput! unpredictable results
     */
    public static void dumpOutput() {
        if(!doTiming) return;        
        TimerTls tls = (TimerTls) threadLocal.get();
        
        Timer timer = null;
        // Writes in start order, since timers are appended to output when started.
        for(int i = 0, size = tls.output.size(); i < size; i++) {
            timer = (Timer) tls.output.get(i);
            outputTimer(timer);
            freeTimer(timer);
        }
        tls.output.clear();
    }

    /**
     * Sets the handler for written Timer output
     */
    public static void setOutputHandler(TimerOutput handler) {
        outputHandler = handler;
    }

    /**
     * Returns the Timer Output handler
     */
    public static TimerOutput getOutputHandler() {
        return outputHandler;
    }

    /**
     * Turns timers on and off.  If they are turned off, the timers
     * are removed to save heap.
     */
    public static void setTimers(boolean on) {
        // Does nothing when the state is already as requested.
        if(doTiming == on) return;

        if(!on) cleanup();
        doTiming = on;
    }

    /**
     * Sets to do batch timer output rather than immediate output
     */
    public static void setTimerBatch(boolean batch) {
        batchOutput = batch;
    }

    /**
     * Zeros the timers
     */
    public static void zeroTimers() {
        TimerTls tls = (TimerTls) threadLocal.get();
        // Affects only timers started afterwards on this thread. Until called, zeroTime is 0 and
        // reported times are absolute milliseconds.
        tls.zeroTime = System.currentTimeMillis();
    }

    protected static void outputTimer(Timer timer) {
        outputHandler.write(timer);
    }
    
    /**
     * Sub-classes can override this method to provide different timer
     * instances or object pools of timer instances.
     */
    protected static Timer createTimer(String name) {
        return new Timer(name);
    }

    /**
     * Sub-classes can override this method to return the timer to an object pool.
     */
    protected static void freeTimer(Timer timer) {
    }
}
