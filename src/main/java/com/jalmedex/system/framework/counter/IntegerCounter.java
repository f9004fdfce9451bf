package com.jalmedex.system.framework.counter;

/** <p>
    An implementation of a (synchronized) integer counter.
    Keeps track of the minimum and maximum values seen.
    Note that the counter cannot be reset.

*/

class IntegerCounter implements Counter {

    private String name;
    private long current;
    /**
     * Changes only in read(); increment and decrement leave it alone.
     */
    private long lastValue; // cached value of the counter
    private long highest; // highest value seen
    private long lowest;  // lowest value seen

    public IntegerCounter(String name, long initialValue) {
        this.name = name;
        this.lowest = initialValue;
        this.highest = initialValue;
        this.current = initialValue;
        this.lastValue = initialValue;
    }
    
    /**
        The name of the counter.
    */

    public String getName() {
        return this.name;
    }


    /**
        Get a snapshot of the counter, which is then cached.
        
    */

    public long read() {
        synchronized(this) {
            // Snapshot and cache in one step, under the same lock as increment and decrement.
            return lastValue = current;
        }
    }


    /**
        Returns the last value read from the counter.
        
    */

    public long getLastValue() {
        return lastValue;
    }


    /**
        Returns the highest value seen from the counter.
        (Cached.)
    */

    public long getHighestValue() {
        return highest;
    }


    /**
        Returns the lowest value seen from the counter.
        (Cached.)
    */

    public long getLowestValue() {
        return lowest;
    }
    

    /**
        Increment the counter by one (synchronized).
    */

    public synchronized void increment() {
        long oldValue = current;
        
        current++;

        // Steps are always one, so a new high can only come from a value already at the high.
        // Example: high 5, going 5 to 6 sets the high to 6; going 3 to 4 leaves it at 5.
        if (oldValue >= highest) {
            highest = current;
        }
    }


    /**
        Decrement the counter by one (synchronized).
    */

    public synchronized void decrement() {
        long oldValue = current;
        
        current--;

        // Mirror of increment: the low only moves when stepping down from it.
        if (oldValue <= lowest) {
            lowest = current;
        }
    }



    /** 
        Override toString
        Return Counter(&lt;name&gt;) : &lt;current&gt; last=&lt;last&gt; low=&lt;lo&gt; high=&lt;hi&gt;
        
    */

    public String toString() {
        StringBuffer sb = new StringBuffer(50);
        sb.append("Counter(");
        sb.append(name);
        sb.append(") : ");
        sb.append(current);

        sb.append(" last=");
        sb.append(lastValue);
        
        sb.append(" low=");
        sb.append(lowest);
        
        sb.append(" high=");
        sb.append(highest);

        return sb.toString();
    }
}
