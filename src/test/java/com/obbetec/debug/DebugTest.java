/*
 * Tests Debug and DebugFlags: Debug.setDebug sets a class's static DEBUG field, the stack trace
 * text leaves out frames from this package, and DebugFlags.getDebug answers with the caller's
 * default unless DebugControl has set a flag explicitly or given it a level.
 */
package com.obbetec.debug;

import static org.junit.Assert.*;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;

import org.junit.Test;

public class DebugTest {

    /**
     * One class with a writable static DEBUG and one with a final one, to compare what setDebug
     * can change.
     */
    static class Traced { static boolean DEBUG = false; }
    static class Fixed { static final boolean DEBUG = false; }

    @Test
    public void debugFieldsStackTracesAndFlags() {
        Debug.setDebug(Traced.class, true);
        assertTrue(Traced.DEBUG);
        // setDebug has no effect on a final field, and no exception reaches the test.
        Debug.setDebug(Fixed.class, true);
        assertFalse(Fixed.DEBUG);

        // With 0 the trace holds a single frame line that starts with "at ", and frames from
        // com.obbetec.debug, this test included, are left out.
        String trace = Debug.getStackTrace(0);
        assertEquals(1, trace.trim().split("\n").length);
        // frames of this package (the test's own included) are left out
        assertFalse(trace, trace.contains("com.obbetec.debug."));
        assertTrue(trace, trace.trim().startsWith("at "));

        // A flag that was never set returns the default passed in.
        assertTrue(DebugFlags.getDebug("t3/unset", true));
        DebugFlag flag = DebugControl.getDebugFlag("t3/explicit");
        // An explicit flag with no level set overrides the default true and gives false.
        flag.setExplicit(true);
        assertFalse(DebugFlags.getDebug("t3/explicit", true));
        // Level 2 turns the flag on even when no default is passed.
        DebugControl.setDebugLevel("t3/explicit", 2);
        assertTrue(DebugFlags.getDebug("t3/explicit"));
    }
}
