package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;

/**
 * The formatter for the Base64 type. The contents of the
 * binary data is used as the source for the encoding if the
 * object supplied to the formatter is a Base 64 binary or
 * byte[]. Any other type will generate an illegal argument
 * exception.
 */
public final class Base64Formatter implements SimpleTypeFormatter {
    /**
     * Null input gives null. A Base64Binary contributes its content and a byte[] is used directly;
     * any other type throws IllegalArgumentException.
     */
    public String format(Object cvo) {
        //
        // A Base64Binary or a byte[] is mapped into its
        // base 64 encoded string form.
        //
        byte[] binary;
        if (cvo == null) {
            binary = null;
        } else if (cvo instanceof Base64Binary) {
            binary = ((Base64Binary) cvo).getContent();
        } else {
            // The byte[] class is looked up once by its name "[B" and kept in a static field. The
            // exact class must match, so only a byte[] gets through this branch.
            if (cvo.getClass() == (byteArrayClass != null
                                   ? byteArrayClass
                                   : (byteArrayClass = loadClass("[B")))) {
                binary = (byte[])cvo;
            } else {
                throw new IllegalArgumentException
                    ("Base64Binary formatter only handles Base64Binary or byte[], not "
                     + cvo.getClass().getName());
            }
        }

        String result;
        if (binary != null) {
            result = encode(binary);
        } else {
            result = null;
        }
        return result;
    }

    // The encoder below produces the base64 text without any line breaks.

    public static String encode(byte[] data) {
        int len = data.length;
        char[] charMapping = Base64Binary.charMapping;

        String result;
        if (len == 0) {
            result = "";
        } else {
            // Each full group of three bytes yields four characters, and four more cover a final
            // partial group. For example, 5 bytes give a buffer of 1*4+4 = 8 characters, which is
            // exactly what is written.
            char[] buf = new char[(len / 3) * 4 + 4];
            int i;
            int d = 0;
            int c = 0;
            // Three bytes are packed into 24 bits and split into four 6-bit table indices. Masking
            // with 0xFF stops negative bytes from sign-extending into the upper bits.
            for (i = len; i >= 3; i -= 3) {
                int binaryHalfWord = ((int) data[d++]) & 0xFF;
                binaryHalfWord <<= 8;
                binaryHalfWord += ((int) data[d++]) & 0xFF;
                binaryHalfWord <<= 8;
                binaryHalfWord += ((int) data[d++]) & 0xFF;

                buf[c++] = charMapping[binaryHalfWord >> 18];
                buf[c++] = charMapping[(binaryHalfWord >> 12) & 0x3F];
                buf[c++] = charMapping[(binaryHalfWord >> 6) & 0x3F];
                buf[c++] = charMapping[binaryHalfWord & 0x3F];
            }
            // A single leftover byte gives two characters, the second built from its low 2 bits
            // followed by four zero bits. The group is then padded with "==".
            if (i == 1) {
                int s = (int) data[d];
                s = s & 0xFF;
                buf[c++] = charMapping[s >> 2];
                buf[c++] = charMapping[(s << 4) & 0x3F];
                buf[c++] = '=';
                buf[c++] = '=';
            } else if (i == 2) {
                // Two leftover bytes form 16 bits, which give three characters, the last ending in
                // two zero bits. The group is padded with one "=".
                int s = (((int) data[d]) & 0xFF) << 8;
                s += ((int) data[d + 1]) & 0xFF;

                buf[c++] = charMapping[s >> 10];
                buf[c++] = charMapping[(s >> 4) & 0x3F];
                buf[c++] = charMapping[(s << 2) & 0x3F];
                buf[c++] = '=';
            }
            result = new String(buf, 0, c);
        }
        return result;
    }

    //------------------------------------------------------------------------
    // Internal utilities
    //------------------------------------------------------------------------

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            // A missing class is reported as an Error rather than a checked exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    static Class byteArrayClass;

}
