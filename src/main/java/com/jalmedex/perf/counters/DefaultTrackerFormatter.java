/*
 * Prints performance counter snapshots as text lines to a LogPrintStream named PERF, so each
 * println becomes one INFO message of that logger. outputCounter prints one counter's delta and
 * total counts with their transactions-per-minute rates, and outputTotals prints the same fields
 * from figures its caller passes.
 */
package com.jalmedex.perf.counters;

import com.jalmedex.logger.LogPrintStream;

/**
 * The formatter used when the application registers none: writes one line per
 * counter and one line of totals, with their transactions per minute, to the PERF stream.
 */
public class DefaultTrackerFormatter implements TrackerFormatter
{
    private final LogPrintStream report = new LogPrintStream("PERF");

    public void outputCounter(long now, PerfCounter snapshot)
    {
        // The snapshot times are read as start points: with now 120000 and a delta start of 60000,
        // deltaTime is 60000.
        long deltaTime = now - snapshot.getDeltaTime();
        long totalTime = now - snapshot.getTotalTime();
        long totalCount = snapshot.getTotalCount();
        // The timer fields are added only when the snapshot counted at least one timer.
        report.println(snapshot.getName() + ": count=" + snapshot.getDeltaCount() +
                       " tpm=" + PerfCounter.getTPM(deltaTime, snapshot.getDeltaCount()) +
                       " total=" + totalCount +
                       " totalTpm=" + PerfCounter.getTPM(totalTime, totalCount) +
                       (snapshot.getTimerCount() > 0
                        ? " timers=" + snapshot.getTimerCount() + " timerTime=" + snapshot.getTimerTime() + "ms"
                        : ""));
    }

    public void outputTotals(long totalTime, long deltaTime, long totalCount, long deltaCount)
    {
        report.println("TOTAL: count=" + deltaCount +
                       " tpm=" + PerfCounter.getTPM(deltaTime, deltaCount) +
                       " total=" + totalCount +
                       " totalTpm=" + PerfCounter.getTPM(totalTime, totalCount));
    }
}
