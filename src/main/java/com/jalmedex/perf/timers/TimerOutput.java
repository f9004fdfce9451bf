package com.jalmedex.perf.timers;

/**
 * Receives the timers that <code>TimerManager</code> writes out when they stop
 * (or, in batch mode, when the thread's output is dumped).
 * @see TimerManager#setOutputHandler(TimerOutput)
 */
public interface TimerOutput {

    /**
     * Write out one timer.
     */
    public void write(Timer timer);
}
