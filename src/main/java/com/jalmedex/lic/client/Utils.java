package com.jalmedex.lic.client;

import java.util.Random;
import java.util.zip.CRC32;

public class Utils {
	
	/**
	 * Surrounds each character of the string with a lower case and an upper case
	 * letter derived from a random sequence seeded with the CRC32 of the string.
	 */	
	public static String process(String aString) {
		// The seed is the CRC32 of the string's bytes in the default charset, so the same input on
		// the same platform always gives the same output.
		CRC32 crc = new CRC32();
		crc.update(aString.getBytes());
		long seed = crc.getValue();
		Random randy = new Random(seed);
		
		String ret = "";
		// Each input character becomes three, so "ab" yields six characters.
		for(int i=0; i<aString.length(); i++) {
			// The remainder lies in -25..25 and abs maps it to 0..25, so a letter a..z is always
			// produced.
			ret += (char)('a' + Math.abs(randy.nextInt() % 26));
			ret += aString.charAt(i);
			ret += (char)('A' + Math.abs(randy.nextInt() % 26));
		}
		return ret;
	}

	/**
	 * Returns the two digit lower case hex form of a byte.
	 */	
	public static String toHex(byte aByte) {
		// Masking drops sign extension; (byte)0xAB, which is -85, gives n1 = 11 and n2 = 10,
		// returning "ab".
		int n1 = aByte & 0x000F;
		int n2 = (aByte & 0x00F0) >> 4;
		char c1 = (n1 < 10? (char)('0' + n1) : (char)('a' + n1 - 10));
		char c2 = (n2 < 10? (char)('0' + n2) : (char)('a' + n2 - 10));
		return "" + c2 + c1;
	}

	/**
	 * Builds a byte from its high (c1) and low (c2) lower case hex digits.
	 */	
	public static byte fromHex(char c1, char c2) {
		// Letter values are computed first and replaced when the digit is 0-9; inputs other than
		// 0-9 or a-f still give some nibble.
		int n1 = (c2 - 'a' + 10) & 0x000F;
		int n2 = ((c1 - 'a' + 10) << 4) & 0x00F0;
		if(c2 >= '0' && c2 <= '9') {
			n1 = (c2 - '0') & 0x000F;
		}
		if(c1 >= '0' && c1 <= '9') {
			n2 = ((c1 - '0')<<4) & 0x00F0;
		}
		return (byte)(n1 | n2);
	}
	
}
