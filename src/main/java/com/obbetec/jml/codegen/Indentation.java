/*
 * Hands out cached indent strings, where slot n of an array holds the indent unit repeated n
 * times; indent and unindent move a level counter and return that slot. A new instance starts from
 * the array a static map holds for its unit, and growArray extends it and stores it back.
 */
package com.obbetec.jml.codegen;

import java.util.HashMap;
import java.util.Map;

/**
 * Indentation hands out precomputed indent strings for each level, shared per indent unit.
 */

final class Indentation
{
    public static int GROW_AMOUNT = 10;
    final static Map indentMap = new HashMap(89);

    final String indentString;
    String[] array;
    int indent;

    Indentation(String string)
    {
        indentString = string;
        array = (String[]) indentMap.get(string);
        if (array == null) {
            growArray();
        }
    }

    final String indent()
    {
        // Passing the last slot grows the array: with the default 10 slots, level 10 grows it to
        // 20.
        if (++indent >= array.length) {
            growArray();
        }
        String result = array[indent];
        return result;
    }

    final String unindent()
    {
        // Extra unindents clamp at level zero, returning "".
        if (--indent < 0) {
          indent = 0;
        }
        
        return array[indent];
    }

    final void growArray()
    {
        int start;

        if (array == null) {
          // At least two slots, since slots 0 and 1 are set directly.
          array = new String[(GROW_AMOUNT < 2) ? 2 : GROW_AMOUNT];
          array[0] = "";
          array[1] = indentString;
          start = 2;
        } else {
          String[] newArray = new String[array.length+GROW_AMOUNT];
          System.arraycopy(array, 0, newArray, 0, array.length);
          start = array.length;
          array = newArray;
        }
        
        int size = array.length;
        for (int x=start; x<size; x++) {
          // Each slot adds one unit to the previous slot, so with a tab unit slot 3 holds three
          // tabs.
          array[x] = array[x-1]+indentString;
        }

        indentMap.put(indentString,array);
    }

}
