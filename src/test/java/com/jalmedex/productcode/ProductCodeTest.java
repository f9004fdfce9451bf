/*
 * Checks that a product code string splits into prefix, type and number, prints its number padded
 * to four digits, maps its type part to a type name, and is invalid when made up or when it has
 * only two parts.
 */
package com.jalmedex.productcode;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProductCodeTest {
    @Test public void splitsAndTypes() {
        ProductCode code = new ProductCode("CPC-EVAL-7");
        assertEquals("CPC-EVAL-0007", code.toString());
        assertEquals("Evaluation", code.getType());
        // The three-argument constructor takes the number first, then the type part, then the
        // prefix, and builds a code equal to the parsed one.
        assertTrue(code.equals(new ProductCode(7, "EVAL", "CPC")));
        assertEquals("Development", new ProductCode("CPC-DEVT-12").getType());
        assertEquals("Deployment", new ProductCode("CPC-DEPL-12345").getType());
        // The type part must match in upper case; "eval" gives UNKNOWN.
        assertEquals("UNKNOWN", new ProductCode("CPC-eval-1").getType());
        // a made-up code does not match a checksum, nor does a code with two parts
        assertFalse(code.isValid());
        ProductCode shortCode = new ProductCode("CPC-EVAL");
        assertFalse(shortCode.isValid());
        assertEquals("UNKNOWN", shortCode.getType());
    }
}
