package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;

/**
 * The formatter for the HexBinary type. The contents of the
 * binary data is used as the source for the encoding if the
 * object supplied to the formatter is a HexBinary or
 * byte[]. Any other type will generate an illegal argument
 * exception.
 */
public final class HexFormatter implements SimpleTypeFormatter {

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Null input gives null. A HexBinary contributes its content and a byte[] is used directly;
     * any other type throws IllegalArgumentException.
     */
    public String format(Object cvo) {
        byte[] binary;
        if (cvo == null) {
            binary = null;
        } else if (cvo instanceof HexBinary) {
            binary = ((HexBinary) cvo).getContent();
        } else if (cvo instanceof byte[]) {
            binary = (byte[]) cvo;
        } else {
            throw new IllegalArgumentException
                ("HexBinary formatter only handles HexBinary or byte[], not "
                 + cvo.getClass().getName());
        }

        return binary == null ? null : encode(binary);
    }

    /**
     * Two upper-case hex digits per byte, high nibble first.
     */
    public static String encode(byte[] data) {
        char[] buf = new char[data.length * 2];
        int c = 0;
        for (int i = 0; i < data.length; i++) {
            buf[c++] = hexDigits[(data[i] >> 4) & 0x0F];
            buf[c++] = hexDigits[data[i] & 0x0F];
        }
        return new String(buf);
    }

}
