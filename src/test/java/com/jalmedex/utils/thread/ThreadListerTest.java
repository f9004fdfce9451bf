/*
 * Runs ThreadLister.main with System.out captured in memory and checks the listing for its
 * heading, the argument passed in, the system thread group and the current thread's name.
 */
package com.jalmedex.utils.thread;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ThreadListerTest {

    @Test
    public void mainListsAllThreadGroups() {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so all output is in the buffer once main returns; System.out is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            ThreadLister.main(new String[] {"t3-arg"});
        } finally {
            System.setOut(saved);
        }
        String text = out.toString();
        assertTrue(text, text.startsWith("Thread Listing:"));
        // The argument must appear in the listing.
        assertTrue(text, text.contains("t3-arg"));
        assertTrue(text, text.contains("Thread Group: system"));
        assertTrue(text, text.contains(Thread.currentThread().getName()));
    }
}
