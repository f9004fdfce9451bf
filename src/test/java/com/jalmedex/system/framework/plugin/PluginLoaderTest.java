/*
 * Checks that the plugin loader builds an instance of a named class that implements the required
 * interface, and returns null for a class that does not or does not exist.
 */
package com.jalmedex.system.framework.plugin;

import static org.junit.Assert.*;

import org.junit.Test;

public class PluginLoaderTest {

    public static class Task implements Runnable {
        public void run() {}
    }

    @Test
    public void loadsImplementationAndRefusesOthers() {
        PluginLoader loader = new PluginLoader(Runnable.class, "Task");
        assertTrue(loader.loadPlugin(Task.class.getName()) instanceof Task);
        // StringBuffer does not implement Runnable, so the loader gives null rather than an
        // instance.
        assertNull(loader.loadPlugin(StringBuffer.class.getName()));
        assertNull(loader.loadPlugin("t3.no.such.Plugin"));
    }
}
