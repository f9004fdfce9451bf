package com.jalmedex.system.framework.counter;

/** <p>
    An interface for a 'Counter' to provide support for metering.<br>

    Counter implementations are typically created using {@link CounterFactory}.

*/

public interface Counter {

    /**
        The name of the counter.
    */

    String getName();


    /**
        Returns the last value read from the counter.
        (Cached.)
    */

    long getLastValue();

    
    /**
        Get a snapshot of the counter, which is then cached.
    */

    long read();


    /**
        Returns the highest value seen from the counter.
        (Cached.)
    */

    long getHighestValue();


    /**
        Returns the lowest value seen from the counter.
        (Cached.)
    */

    long getLowestValue();


    /**
        Increment the counter by one (synchronized).
    */

    void increment();


    /**
        Decrement the counter by one (synchronized).
    */

    void decrement();


    /**
        Returns a descriptive string for the counter.
    */

    String toString();
        
}
