package com.jalmedex.perf.timers;

import java.util.ArrayList;

/**
 * A last-in first-out stack without locking, for state that only one thread touches
 * (such as the running timers of a thread).
 */
class UnsynchronizedStack extends ArrayList {

    void push(Object item) {
        add(item);
    }

    Object pop() {
        return remove(size() - 1);
    }
}
