package com.obbetec.licensing.util;

/** Utility methods for working with byte data in hex form. HEX chars make up the values 0 through F (15).
 * The programmer should note: 1 hex char represents the value of 4 bits. 1 byte consists of 8 bits (or 2 hex chars).
 */
public class HexUtils
{
	/** Used to map values 0 to F hex digits to their string representation. Note, uppercase only. */
	static final char hexDigits[] =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/** Encodes the given byte data into a String of 2 hex chars (0 to F) for each data byte. E.g. the byte value
	   0xaa (or int 170) will be encoded as the String "AA".
	   @param data The data to be encoded.
	   @return A String of hex digits (0 to F) representing the binary data byte values. 
		Note: always 2 hex chars are produced for each data byte.
	 */
	public static String encode(final byte[] data)
	{
		// The initial capacity only sizes the buffer up front; it grows as needed, and empty data
		// gives "".
		final StringBuffer encodedData = new StringBuffer(2000);
		for (int i = 0; i < data.length; i++)
		{
			final byte b = data[i];
			// Masking before the shift stops sign extension. Byte 0xAA is -86 as an int, and 0xA0
			// >> 4 gives 10. Without the mask the index would be negative.
			final int high = (b & 0xf0) >> 4; // get value of hi 4 bits.
			final int low = b & 0x0f; // get value of lo 4 bits.
			final char highChar = hexDigits[high]; // map to hex char
			final char lowChar = hexDigits[low];
			encodedData.append(highChar);
			encodedData.append(lowChar);
		}
		return encodedData.toString();
	}

	/** Decodes the given string of 2 hex chars (0-F) representing a byte into a data byte array. A
	   data length of 0 is acceptable (an empty array is returned). Lengths of odd numbers
	   are not permitted.
	   @param dataStr The string representation of the data byte value (2-chars for every data byte).
		Upper and lowercase hex characters are accepted.
	   @return The byte array representation. If the data length is 0, an empty array is returned.
	 */
	public static byte[] decode(final String dataStr)
	{
		// Odd lengths are rejected before allocating, so each loop pass always has both characters
		// of its pair.
		if (dataStr.length() % 2 == 1)
		{
			throw new IllegalArgumentException("Bad byte data string length: " + dataStr.length());
		}
		final byte[] data = new byte[dataStr.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			final char highChar = dataStr.charAt(i * 2);
			final char lowChar = dataStr.charAt(i * 2 + 1);
			final byte b = hexToByte(highChar, lowChar);
			data[i] = b;
		}
		return data;
	}

	/** Used to compare the values of the given byte data arrays. 
	 * @param byteArray1 the first byte array.
	 * @param byteArray2 the second byte array.
	 * @return boolean True if the byte arrays have the same length 
	 *  	 	and the same values in the same order. False otherwise. 
	 */	
	public static boolean compareData(byte[] byteArray1, byte[] byteArray2)	{
		// Checking length first means the loop never indexes past the shorter array. A null
		// argument throws NullPointerException here.
		if (byteArray1.length != byteArray2.length)	{
			return false;
		}
		
		byte b1 = 0, b2 = 0;
		for (int i = 0; i < byteArray1.length; i++)	{
			b1 = byteArray1[i];
			b2 = byteArray2[i];
			if (b1 != b2)	{
				return false;
			}
		}
		
		return true;
	}
	
/** Returns the byte value for the given 2-character pair (e.g. 2 hex chars, one for upper nibble, one for lower nibble).
	   @param highChar The character representing the high nibble of the byte
	   @param lowChar The character representing the low nibble of the byte.
	   @return the byte value for the given nibble pair (-128 to 127).
	 */
	public static byte hexToByte(final char highChar, final char lowChar)
	{

		final int high = hexToDigit(highChar); // gets value [0-15] of high nibble
		final int low = hexToDigit(lowChar); // gets value [0-15] of low nibble.
		// The cast keeps the low 8 bits, so "FF" gives 255 and then -1, and "7F" stays 127.
		return (byte) ((high << 4) | low); // take high as the high bits and or-in the low bits, cast int to byte.
	}

	/** Returns the hex digit associated with the given char.
	   @param ch A character representing a hex digit ([0 - 9] or [A - F]). 
		The character can be of mixed case i.e. upper or lowercase.
	   @return the digit in the range 0 to 15 as the int value for the given hex char.
	 */
	public static int hexToDigit(char ch)
	{
		// Upper-casing lets 'a' to 'f' match the uppercase table. Any other character falls
		// through to the exception.
		ch = Character.toUpperCase(ch);
		for (int i = 0; i < hexDigits.length; i++)
		{
			if (ch == hexDigits[i]) return i;
		}
		throw new IllegalArgumentException("Bad hex character : '" + ch + "'");
	}

	 
}
