/*
 * Holds one thread's timer state: timers awaiting batch output, the start stack, and stack
 * members.
 */
package com.jalmedex.perf.timers;

import java.util.HashSet;
import java.util.LinkedList;

class TimerTls {

    LinkedList output = new LinkedList();
    UnsynchronizedStack active = new UnsynchronizedStack();
    HashSet timers = new HashSet();
    long zeroTime;
}
