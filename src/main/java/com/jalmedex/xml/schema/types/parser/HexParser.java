package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Parses a HexBinary string.
 */
public final class HexParser implements SimpleTypeParser {

    private static final int INVALID_VALUE = 16;
    private static final int[] minorMapping = new int[256];

    static {
        Arrays.fill(minorMapping, INVALID_VALUE);
        for (int i = '0'; i <= '9'; i++) {
            minorMapping[i] = i-'0';
        }
        for (int i = 'a'; i <= 'f'; i++) {
            minorMapping[i] = i-'a'+10;
        }
        for (int i = 'A'; i <= 'F'; i++) {
            minorMapping[i] = i-'A'+10;
        }
    }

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

        return result == null ? null : new HexBinary(result);
    }

    public static byte[] decode(String string) throws ParseException {
        byte[] result = null;

    if (string != null) {
            int length = string.length();
            byte[] array = new byte[length/2];

            // the length of this decoded data will be less than the encoded data if the data being decoded contains whitespace,
            // so do the decoding by filling up the array, then creating a new one if
            // necessary.  If there are no whitespace characters, we should have an array that is exactly sized.

            int pos = 0;
            int i = 0;
            try {
                while (i<length) {
                    char c;
                    while (Character.isWhitespace(c = string.charAt(i++)));
                    // get the high nibble from the first non-whitespace character
                    int hb = minorMapping[c] << 4;

                    // get the low nibble from the following character
                    int lb = minorMapping[string.charAt(i++)];

                    // throw an exception on an invalid hex digit
                    if (hb > 0xff || lb > 0xf) {
                        throw new ParseException("invalid hex octet '" + string.charAt(i-2) + string.charAt(i-1) + "'", i);
                    }
                    array[pos++] = (byte)(hb+lb - (hb > Byte.MAX_VALUE ? 256 : 0));
                }
                // if the data decoded includes whitespace characters, we will have been decoding into a longer array than is actually necessary.
                // clear it down to size.
                if (pos != array.length) {
                    byte[] baTemp = array;
                    array = new byte[pos];
                    System.arraycopy(baTemp, 0, array, 0, pos);
                }
                result = array;
            } catch (Exception e) {
                throw new ParseException("invalid hex string: " + e.getClass().getName(), i);
            }
        }

        return result;
    }
    
}
