package com.jalmedex.system.framework.counter;

/** <p>
    A static factory for providing Counter support.
    <p>
    Provides different counter implementations.
    Note that while counters can be incremented and decremented, they
    can <i>not</i> be reset.
    
*/

public class CounterFactory {

    /** <p>
        Creates an integer counter.
        Does not register the counter with the CounterMonitor.
    */

    public static Counter createIntCounter(String name) {
        // Starts at zero and is never reported by the monitor.
        return createIntCounter(name, 0L, false);
    }
    

    /** <p>
        Creates an integer counter.
        Registers (or not) this counter with the CounterMonitor.
    */

    public static Counter createIntCounter(String name, boolean monitor) {
        return createIntCounter(name, 0L, monitor);
    }
    

    /** <p>
        Creates an integer counter.
        Registers (or not) this counter with the CounterMonitor.
    */

    public static Counter createIntCounter(String name,
                                           long initialValue,
                                           boolean monitor) {
        Counter counter = new IntegerCounter(name, initialValue);

        if (monitor) {
            monitorCounter(counter);
        }
        
        return counter;
    }
    

    /** <p>
        Creates a NULL counter (one that does nothing).
        
    */

    public static Counter createNullCounter(String name) {
        Counter counter = new NullCounter(name);
        return counter;
    }


    /**
     * Shared by every monitored counter; it stays null until the first counter is registered with
     * monitoring.
     */
    private static CounterMonitor monitor;

    private static synchronized void monitorCounter(Counter counter) {
        if (monitor == null) {
            // Creating the monitor schedules its once-per-second reporting task, so nothing is
            // scheduled unless some counter asks to be monitored.
            monitor = new CounterMonitor();
        }
        monitor.addCounter(counter);
    }

}
