package com.jalmedex.perf.counters;

/**
 * Receives the periodic statistics of the <code>TransactionTracker</code>: one call per
 * registered counter, then one call with the totals of all counters.
 * @see TransactionTracker#registerFormatter(TrackerFormatter)
 */
public interface TrackerFormatter
{
    /**
     * Output the snapshot of one counter taken at the given time.
     * @param now the time of the update (ms)
     * @param snapshot the counter's values for the period just closed
     */
    public void outputCounter(long now, PerfCounter snapshot);

    /**
     * Output the totals of all counters.
     * @param totalTime time since the oldest counter started (ms)
     * @param deltaTime time since the last update (ms)
     * @param totalCount items counted since the counters started
     * @param deltaCount items counted since the last update
     */
    public void outputTotals(long totalTime, long deltaTime, long totalCount, long deltaCount);
}
