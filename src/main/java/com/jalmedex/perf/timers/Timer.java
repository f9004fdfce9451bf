/*
 * Measures a wall-clock interval in milliseconds from construction or restart() until stop(); a
 * stopTime of zero marks the timer as still running.
 */
package com.jalmedex.perf.timers;

public class Timer
{
    String name;
    long startTime;
    long stopTime = 0;
    long zeroTime;

    Timer(String name)
    {
        init(name);
    }

    public String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }
    
    public void stop()
    {
        stopTime = System.currentTimeMillis();
    }

    public long getStartTime()
    {
        return startTime - zeroTime;
    }

    public long getStopTime()
    {
        // A running timer reports 0 here rather than a negative offset from the zero time.
        return stopTime == 0 ? stopTime : stopTime - zeroTime;
    }

    public void setZeroTime(long time)
    {
        zeroTime = time;
    }
    
    public long elapsed()
    {
        // Reading a running timer stops it and prefixes its name with "*", so later reads return
        // the same value.
        if(stopTime == 0)
        {
            name = "*"+name;
            stop();
        }

        return stopTime - startTime;
    }

    public boolean isStopped()
    {
        return stopTime != 0;
    }

    public void restart()
    {
        init(this.name);
    }

    void init(String name)
    {
        this.name = name;
        this.startTime = System.currentTimeMillis();
        this.stopTime = 0;
    }

    public boolean equals(Object obj)
    {
        if(((Timer)obj) == this) return true;
        return false;
    }

}
