/*
 * Decodes base64 text into bytes and wraps them as a Base64Binary. A static table maps each
 * alphabet character to its 6-bit value. decode packs four significant characters into 24 bits and
 * writes up to three bytes into an oversized buffer, then trims it. '=' may only pad the final
 * group, and malformed input ends in a ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Parses a Base64Binary string. Whitespace between the characters is skipped.
 */
public final class Base64Parser implements SimpleTypeParser {

    /**
     * Lies outside 0-63, so it marks characters not in the alphabet.
     */
    private static final int INVALID_VALUE = 64;
    private static final int[] minorMapping = new int[256];

    static {
        Arrays.fill(minorMapping, INVALID_VALUE);
        char[] charMapping = Base64Binary.charMapping;
        for (int i = 0; i < charMapping.length; i++) {
            // Characters with codes of 256 and above have no slot, and decode treats them as
            // invalid.
            minorMapping[charMapping[i]] = i;
        }
    }

    /**
     * Null gives null, and an empty string gives an empty Base64Binary without calling decode.
     */
    public Object parse(String string) throws ParseException {
        byte[] result = null;

        if (string == null) {
            result = null;
        }
        else if (string.length() == 0) {
            result = new byte[0];
        }
        else {
            result = decode(string);
        }

        return result == null ? null : new Base64Binary(result);
    }

    public static byte[] decode(String string) throws ParseException {
        byte[] result = null;

        if (string != null) {
            int length = string.length();
            // An upper bound: L characters hold at most L/4 groups of three bytes, plus 3 spare;
            // e.g. length 8 gives 9.
            byte[] array = new byte[(length / 4) * 3 + 3];

            // Characters are read in groups of four (whitespace skipped); each group gives three
            // bytes, less one for each '=' that pads the final group.
            int pos = 0;
            int i = 0;
            int[] group = new int[4];
            boolean ended = false;
            try {
                while (true) {
                    int n = 0;
                    int pad = 0;
                    while (n < 4) {
                        if (i == length) {
                            break;
                        }
                        char c = string.charAt(i++);
                        if (Character.isWhitespace(c)) {
                            continue;
                        }
                        if (ended) {
                            throw new ParseException("data after base64 padding", i);
                        }
                        // '=' counts as padding only in the third or fourth slot; in the first two
                        // slots it reaches the table and is rejected.
                        if (c == '=' && n >= 2) {
                            pad++;
                            group[n++] = 0;
                            continue;
                        }
                        int v = c < 256 ? minorMapping[c] : INVALID_VALUE;
                        // Also rejects a non-'=' character after padding in the same group, e.g.
                        // "QQ=Q".
                        if (v == INVALID_VALUE || pad > 0) {
                            throw new ParseException("invalid base64 character '" + c + "'", i - 1);
                        }
                        group[n++] = v;
                    }
                    if (n == 0) {
                        break;
                    }
                    if (n < 4) {
                        throw new ParseException("incomplete base64 group", i);
                    }
                    // Example: "TWE=" gives 19, 22, 4, 0, so bits is 5071104; this yields bytes 77
                    // and 97, and the single '=' drops the third byte.
                    int bits = (group[0] << 18) | (group[1] << 12) | (group[2] << 6) | group[3];
                    array[pos++] = (byte) (bits >> 16);
                    if (pad < 2) {
                        array[pos++] = (byte) (bits >> 8);
                    }
                    if (pad < 1) {
                        array[pos++] = (byte) bits;
                    }
                    ended = pad > 0;
                }
            } catch (ParseException e) {
                // Rethrown as is, so its own message and offset are not replaced by the general
                // catch below.
                throw e;
            } catch (Exception e) {
                throw new ParseException("invalid base64 string: " + e.getClass().getName(), i);
            }
            result = new byte[pos];
            System.arraycopy(array, 0, result, 0, pos);
        }

        return result;
    }

}
