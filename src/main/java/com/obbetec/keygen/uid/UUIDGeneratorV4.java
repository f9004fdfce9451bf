/*
 * Builds random version-4 UUIDs by filling 16 bytes at random and then forcing the version nibble
 * and the two variant bits. SHA1PRNG is preferred, and java.util.Random is used, with a logged
 * warning, when it is unavailable.
 */
package com.obbetec.keygen.uid;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class UUIDGeneratorV4 extends UUIDGenerator {

    private Random random;

    public UUIDGeneratorV4() {
       try {
           random = SecureRandom.getInstance("SHA1PRNG");
       } catch (NoSuchAlgorithmException e) {
           random = new Random();
           logger.error("instantiating SecureRandom SHA1PRNG", e);
           logger.warning("falling back to java.util.Random");
       }
    }

    /** Factory method for a new V4 UUID */
    public UUID newUUID() {
       byte[] _bytes = new byte[16];
       random.nextBytes(_bytes);
       setReservedBits(_bytes);
       setVersionBits(_bytes);
       return new UUID(_bytes);
    }

    private void setReservedBits(byte[] aBytes) {
       byte _byte = (byte)aBytes[8];
       // Forces the top two bits of byte 8 to 10; example: 0x7F becomes 0xFF, then 0xBF.
       _byte |= 0x80;
       _byte &= 0xBF;
       aBytes[8] = _byte;
    }

    private void setVersionBits(byte[] aBytes) {
       byte _byte = (byte)aBytes[6];
       // Sets the high nibble of byte 6 to 4 and keeps the low nibble; example: 0xA7 becomes 0xE7,
       // then 0x47.
       _byte |= 0x40;
       _byte &= 0x4F;
       aBytes[6] = _byte;
    }

    Random testonly_getRandom() {
       return random;
    }

     public static void main(String[] args) {
        // Gets a new UUID and print it.

        UUIDGenerator gen = new UUIDGeneratorV4();
        System.out.println("UUID=" + gen.newUUID().toString());
    }

}
