package com.jalmedex.utils.thread;

import com.jalmedex.logger.Log;

/**
 * Thread which periodically performs garbage collection.
 * 
 */
public class DustmanThread extends Thread
{

    /**
     * Frequency of tidy job delay in milliseconds. Default period 60 seconds.
     */
    int delay;

    /**
     * Signal to daemon to terminate. Default false.
     */
    volatile boolean done = false;

    /**
     * Create daemon to perform regular garbage collection job.
     */
    public DustmanThread()
    {
        this(60);
    }

    /**
     * Create daemon to perform regular garbage collection job. The additional
     * parameter <tt>freq</tt> allows the frequency of the clean up job to be
     * specified.
     * 
     * @param freq
     *            Frequency fo daemon loop in seconds.
     */
    public DustmanThread(int freq)
    {
        super("DustmanThread");
        // Converts seconds to milliseconds: the default of 60 gives a 60000 ms sleep.
        delay = freq * 1000;
        // As a daemon it never keeps the JVM running, and minimum priority yields to other work.
        setDaemon(true);
        setPriority(MIN_PRIORITY);
    }

    /**
     * Signal daemon to terminate.
     */
    public void close()
    {
        done = true;
    }

    /**
     * Main Dustman daemon method.
     */
    public void run()
    {
        // close() only sets the flag, so the loop ends after the current sleep and one last gc
        // call. An interrupt only cuts the sleep short.
        while (!done)
        {
            try
            {
                // do nothing for a period of time
                Thread.sleep(delay);
            }
            catch (InterruptedException ie)
            {
                Log.ignoring(ie, "interrupt during sleep");
            }

            // lighten up - time for a quick tidy
            System.gc();
        }

        // Time to leave
    }

} // End of DustmanThread
