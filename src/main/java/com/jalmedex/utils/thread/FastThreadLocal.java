package com.jalmedex.utils.thread;

/**
 * Faster version of ThreadLocal que no talk.
 * <p>
 * All the current threads can be listed with
 * <code>listThreads()</code>. A daemon thread in this class cleans the table
 * periodically without having to do GC.
 * 
 */
public class FastThreadLocal extends ThreadLocal implements Runnable
{

    /**
     * Pause between cleanup passes in milliseconds: 600000 ms is 10 minutes.
     */
    private int _staleTimeout = 600000; // 10 minutes

    /**
     * Default number of buckets. Each bucket is a singly linked list with one entry per thread.
     */
    private static final int TABLE_SIZE = 1103;

    class Entry
    {

        Object value;

        Entry next;

        Thread thread;

    } // End of Entry

    private Entry _table[];

    public FastThreadLocal()
    {
        this(TABLE_SIZE);
    }

    public FastThreadLocal(int size)
    {
        _table = new Entry[size];
        // Every instance starts its own cleanup thread that loops forever. As a daemon it does not
        // keep the JVM alive.
        Thread t = new Thread(this, "FastThreadLocal Cleanup Daemon");
        t.setPriority(Thread.MIN_PRIORITY);
        t.setDaemon(true);
        t.start();
    }

    public Object get()
    {
        Thread thread = Thread.currentThread();
        // Masking the sign bit keeps the index non-negative before the modulo. For example, a hash
        // of -5 masks to 2147483643, which is bucket 1102 of 1103.
        int t = (thread.hashCode() & 0x7fffffff) % _table.length;
        Entry e = _table[t];
        // Threads are matched by identity. A thread with no entry gets null, the same as a stored
        // null value.
        while (e != null && e.thread != thread)
            e = e.next;
        if (e != null)
        {
            return e.value;
        }
        else
        {
            return null;
        }
    }

    public void set(Object o)
    {
        Thread thread = Thread.currentThread();
        int t = (thread.hashCode() & 0x7fffffff) % _table.length;
        Entry e = _table[t];
        while (e != null && e.thread != thread)
        {
            e = e.next;
        }

        if (e != null)
        {
            e.value = o;
        }
        else
        {
            // New entries are pushed at the head of the bucket under the table lock. The cleanup
            // pass and remove also take that lock when they change a bucket head.
            e = new Entry();
            e.value = o;
            e.thread = thread;
            synchronized (_table)
            {
                e.next = _table[t];
                _table[t] = e;
            }
        }
    }

    /**
     * Same lookup as get(), but for any thread rather than the caller.
     */
    public Object get(Thread thread)
    {
        int t = (thread.hashCode() & 0x7fffffff) % _table.length;
        Entry e = _table[t];
        while (e != null && e.thread != thread)
            e = e.next;
        if (e != null)
        {
            return e.value;
        }
        else
        {
            return null;
        }
    }

    void remove(Thread thread)
    {
        synchronized (thread)
        {
            int t = (thread.hashCode() & 0x7fffffff) % _table.length;
            Entry e;
            synchronized (_table)
            {
                e = _table[t];
                if (e == null)
                    return;

                // A matching head is unlinked under the table lock. Entries further down are
                // unlinked outside it, with only the thread's monitor held.
                if (e.thread == thread)
                {
                    _table[t] = e.next;
                    return;
                }
            }
            while (e.next != null && e.next.thread != thread)
                e = e.next;

            if (e.next != null)
                e.next = e.next.next;
        }
    }

    /**
     * Returns null, not an empty array, when nothing matches. A null value lists every thread with
     * an entry, values are compared by identity, and the array grows by one per match.
     */
    public Thread[] listThreads(Object value)
    {
        Thread t[] = null;
        for (int i = 0; i < _table.length; i++)
        {
            for (Entry e = _table[i]; e != null; e = e.next)
            {
                if (value == null || e.value == value)
                {
                    if (t == null)
                    {
                        t = new Thread[1];
                        t[0] = e.thread;
                    }
                    else
                    {
                        Thread t0[] = new Thread[t.length + 1];
                        System.arraycopy(t, 0, t0, 0, t.length);
                        t0[t.length] = e.thread;
                        t = t0;
                    }
                }
            }
        }
        return t;
    }

    /**
     * Runs a thread that will periodically clean dead threads associated with
     * thread local data. The daemon will wake up every 10 minutes - not often
     * enough to be a CPU issue, but often enough to reduce the amount of memory
     * held by entries for dead threads.
     * <p>
     * 
     */
    public void run()
    {
        while (true)
        {
            try
            {
                // An interrupt only starts the pass early, and the loop never exits.
                Thread.sleep(_staleTimeout);
            }
            catch (InterruptedException e)
            {
            }

            for (int i = 0; i < _table.length; i++)
            {
                Entry e;

                // We go through the table skipping
                // entries that relate to dead threads
                synchronized (_table)
                {
                    e = _table[i];
                    // Dead entries at the head are dropped under the lock because set() also
                    // writes bucket heads. After that the rest of the chain is pruned by linking
                    // past dead entries.
                    while (e != null && !e.thread.isAlive())
                    {
                        // Remove the dead thread from the table.
                        _table[i] = e.next;
                        e = e.next;
                    }

                }
                // We now know that the first entry
                // points to a live thread, so we walk
                // down the linked list, removing
                // entries after live threads and stopping
                // at live threads.
                if (e == null)
                    continue;
                while (e.next != null)
                {
                    if (e.next.thread.isAlive())
                    {
                        // We found the next live thread - iterate
                        e = e.next;
                    }
                    else
                    {
                        // We found a dead thread, remove it from the table
                        e.next = e.next.next;
                    }
                }
            }
        }
    }

} // End of FastThreadLocal
