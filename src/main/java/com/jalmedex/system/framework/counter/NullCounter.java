package com.jalmedex.system.framework.counter;

/** <p>
    A NullCounter is one that does nothing. It saves doing null checks all over the place.
*/

public final class NullCounter implements Counter {

    private String name;
    private static final long ZERO = 0L;

    /** <p>
        Constructs a NullCounter with the given name.
    */

    public NullCounter(String name) {
        // The name is kept only for getName and toString.
        this.name = name;
    }
    
    /**
        The name of the counter.
    */

    public final String getName() {
        return this.name;
    }


    /**
        Always returns zero.
        
    */

    public final long read() {
        // Read and last value are both zero, so the CounterMonitor never reports this counter.
        return ZERO;
    }


    /**
        Always returns zero.
        
    */

    public final long getLastValue() {
        return ZERO;
    }


    /**
        Always returns zero.
    */

    public final long getHighestValue() {
        return ZERO;
    }


    /**
        Always returns zero.
    */

    public final long getLowestValue() {
        return ZERO;
    }
    

    /**
        Does nothing.
    */

    public final void increment() {
        // Nothing
    }


    /**
        Does nothing.
    */

    public final void decrement() {
        // Nothing
    }

    /**
     * Shows no values, which tells it apart from an IntegerCounter in output.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer(50);
        sb.append("NullCounter(");
        sb.append(name);
        sb.append(")");
        return sb.toString();
    }
    
    
}
