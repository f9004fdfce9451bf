/*
 * Holds a 16-byte identifier and renders it as 36 lowercase hex characters in 8-4-4-4-12 groups.
 * Equality compares all 16 bytes and the hash sums their unsigned values, so equal UUIDs always
 * share a hash.
 */
package com.obbetec.keygen.uid;

import com.jalmedex.utils.Assert;

import java.io.Serializable;

public class UUID implements Serializable {

    byte[] bytes;

    public UUID(byte[] aBytes) {
       Assert.PreCondition(aBytes.length==16);
       // The caller's array is kept as is, not copied.
       bytes = aBytes;
    }

    /**
     * Returns a hexadecimal String representation of the UUID.
     */
    public String toString() {
       StringBuffer _sb = new StringBuffer(36);
       // Bytes 0 to 3 give 8 hex characters and the later groups give 4, 4, 4 and 12; with four
       // dashes that makes 36, the starting capacity.
       appendChars(_sb,0,3);
       _sb.append('-');
       appendChars(_sb,4,5);
       _sb.append('-');
       appendChars(_sb,6,7);
       _sb.append('-');
       appendChars(_sb,8,9);
       _sb.append('-');
       appendChars(_sb,10,15);
       return _sb.toString();
    }

    /**
     * Compares the 16 bytes of both UUIDs.
     */
    public boolean equals(Object anOther) {
       if (!(anOther instanceof UUID)) return false;
       byte[] _otherbytes = ((UUID)anOther).bytes;
       for (int i=0; i<16; i++) {
           if (bytes[i]==_otherbytes[i]) continue;
           return false;
       }
       return true;
    }

    /**
     * Returns the hash code.
     */
    public int hashCode() {
       int _result = 0;
       for (int i=0; i<16; i++) {
           // Example: sixteen bytes of 0xFF give 16 × 255 = 4080.
           _result += toUnsigned(bytes[i]);
       }
       return _result;
    }


    private void appendChars(StringBuffer aBuffer, int aFromByteIndex, int aToByteIndex) {
       for (int i=aFromByteIndex; i<=aToByteIndex; i++) {
           int _byte = toUnsigned(bytes[i]);
           // Example: byte 0xA7 (-89 signed) becomes 167, splits into high 10 and low 7, and is
           // appended as "a7".
           int _high4 = _byte>>4;
           int _low4 = (_byte)&0xf;
           aBuffer.append(hexDigit(_high4));
           aBuffer.append(hexDigit(_low4));
       }
    }

    static char hexDigit(int value) {
       Assert.PreCondition(value<16 && value>=0);
       if (value>=10) {
           return (char)(value-10+'a');
       } else {
           return (char)(value+'0');
       }
    }

    static int toUnsigned(byte aByte) {
       // Example: -1 becomes 255; non-negative bytes pass through unchanged.
       return (aByte<0) ? aByte+256 : aByte;
    }

}
