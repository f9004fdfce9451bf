package com.jalmedex.perf.counters;

/**
 * Transaction Tracker's Update thread allows the <code>TransactionTracker</code>
 * to fire it's update method at a given frequency.
 *
 */
class TTThread extends Thread
{
    private TransactionTracker tracker;
    private volatile long frequency;

    /**
     * Constructs a new TTThread for the given <code>TransactionTracker</CODE> and the given
     * frequency in seconds.
     */
    TTThread(TransactionTracker tracker, long freq)
    {
        this.tracker = tracker;
        // Stored in milliseconds for sleep(); 60 seconds becomes 60000.
        frequency = freq * 1000; // convert to milliseconds
    }

    /**
     * Change the frequency at which statistics will be computed in
     * <i>seconds</i>.
     */
    void setUpdateFrequency(long freq)
    {
        frequency = freq * 1000;
    }

    /**
     * Get the frequency at which statistics are computed (in seconds)
     */
    long getUpdateFrequency()
    {
        // Integer division back to seconds.
        return(frequency / 1000);
    }
    
    public void run()
    {
        while(true)
        {
            try
            {
                // Sleeps before each update, so the first update runs one full period after the
                // thread starts.
                sleep(frequency);
                tracker.updateEvent();
            }
            catch(InterruptedException e)
            {
                TransactionTracker.logger.error("TransactionTracker trigger thread interrupted " + e.getMessage());
            }
            catch(Throwable th)
            {
                // Errors are logged and the loop continues, so one failed update does not stop
                // later ones.
                TransactionTracker.logger.error("error updating transaction statistics", th);
            }
        }
    }
    
}
