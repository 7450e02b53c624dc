package de.galrivio.iolink.communication.silink;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** 
* Class containing different helper functions for the SiLink package.
*/
public class SiLinkUtil {

	/**
	 * Represents all possible encodings of a string ( see {@link #byteArrayToString(byte[], StringEncoding) byteArrayToString(byte[], StringEncoding)})
	 */
	public enum StringEncoding{
		OCTET,
		US_ASCII,
		UTF8
	}

	/**
	 * 
	 * @param value Boolean value
	 * @return Byte Array with 1 byte
	 */
	public static byte[] booleanToByteArray(boolean value){
		byte l_result = value==true ? (byte)1 : (byte)0;
		return new byte[]{l_result};
	}
	/**
	 * 
	 * @param value Integer value
	 * @param size Size of this value in bits
	 * @return Byte Array depending on the size of the integer
	 */
	public static byte[] integerToByteArray(int value, int size){
		// Bits are rounded up to whole bytes and written most significant first. For example,
		// value 0x1234 with size 12 gives 2 bytes {0x12, 0x34}; size 0 gives an empty array.
		int l_bytes = size % 8 > 0 ? size / 8 + 1 : size / 8;
		byte[] l_data = new byte[l_bytes];
		for (int i=0;i<l_bytes;i++)
		{
			int l_shift = i << 3;
			l_data[l_bytes - 1 - i] = (byte)((value & (0xFF << l_shift)) >>> l_shift);
		}
		return l_data;
	}
	/**
	 * Calculate the Byte Array for a float
	 * @param value float value
	 * @return Byte Array 32bit
	 */
	public static byte[] floatToByteArray(float value){
		int l_floatAsInteger = Float.floatToIntBits(value);
		return integerToByteArray(l_floatAsInteger,32);
	}
	/**
	 * Converts a String-Object to a Byte-Array with the platform default encoding
	 * @param value String value
	 * @param charLength not used
	 * @return Byte Array of the string
	 */
	public static byte[] stringToByteArray(String value, int charLength){
		return value.getBytes();
	}

	/**
	 * Calculates the boolean based on the byte array
	 * @param input 
	 * @return boolean value
	 */
	public static boolean byteArrayToBoolean(byte[] input){
		// Only the lowest bit of the last byte is evaluated
		boolean l_result=false;
		if (input.length>0) {
			// For example, {0x02} gives false and {0x03} gives true.
			l_result = (input[input.length-1] & 1) > 0;
		}
		return l_result;
	}

	/**
	 * Converts the byte array to an integer, independently of their size
	 * @param input Byte array of the integer
	 * @return Integer value
	 */
	public static long byteArrayToInteger(byte[] input){
		// Reads the bytes as big-endian two's complement, so {0xFF} gives -1. An empty array makes
		// BigInteger throw NumberFormatException, and beyond 8 bytes only the low 64 bits are
		// kept.
		BigInteger l_value = new BigInteger(input);
		return l_value.longValue();
	}
	/**
	 * Calculates the float value of the byte array
	 * @param input Byte array of the float
	 * @return Float value
	 */
	public static float byteArrayToFloat(byte[] input){
		// The cast keeps the low 32 bits; arrays shorter than 4 bytes are sign-extended first.
		int l_byteArrayAsInteger=(int)byteArrayToInteger(input);
		return Float.intBitsToFloat(l_byteArrayAsInteger);
	}
	/**
	 * Converts a byte array to a string
	 * @param input
	 * @param stringEncoding
	 * @return String Object with the string value of the byte array
	 */
	public static String byteArrayToString(byte[] input, StringEncoding stringEncoding){
		String l_result="";
		// UTF8 is decoded as UTF-8, other encodings use the platform default encoding
		l_result=stringEncoding==StringEncoding.UTF8 ? new String(input, StandardCharsets.UTF_8) : new String(input);
		return l_result;
	}

	
	/**
	 * Converts the byte array to an integer, independently of their size and with value as Unsigned Integer
	 * @param input Byte array of the integer
	 * @return Integer value
	 */
	public static long unsignedByteArrayToInteger(byte[] input){
		// Signum 1 reads the bytes as a magnitude, so {0xFF} gives 255 and an empty array gives 0.
		BigInteger l_value = new BigInteger(1,input);
		return l_value.longValue();
	}
	
	
	/**
	 * Function to convert a string of Hex-Numbers, optionally separated by whitespace, into a byte array
	 * @param strBytes
	 * @return The bytes of strBytes
	 */
	public static byte[] hexStringToByteArray(String strBytes){
		// Whitespace is removed before pairing digits, so "0A 1B" and "0A1B" give the same result;
		// a trailing odd digit is dropped by the division.
		StringBuffer l_sb=new StringBuffer(strBytes.length());
		for (int i=0;i<strBytes.length();i++){
			if (!Character.isWhitespace(strBytes.charAt(i))){
				l_sb.append(strBytes.charAt(i));
			}
		}
		byte[] l_result=new byte[l_sb.length()/2];
		for (int i=0;i<l_result.length;i++){
			// Non-hex pairs make parseInt throw NumberFormatException; values 0x80 to 0xFF become
			// negative bytes.
			l_result[i]=(byte)Integer.parseInt(l_sb.substring(i*2, i*2+2), 16);
		}
		return l_result;
	}
	
	
	/**
	 * Function to convert a String of bytes in hexadecimal Format into an integer array
	 * with the size of the written bytes.
	 * 
	 * @param strBytes The string containing the bytes as hex string. Each byte consists out of two characters.
	 * @return The Integer array of the string
	 */
	public static int[] hexStringToIntArray(String strBytes){
		StringBuffer l_sb=new StringBuffer(strBytes.length());
		for (int i=0;i<strBytes.length();i++){
			if (!Character.isWhitespace(strBytes.charAt(i))){
				l_sb.append(strBytes.charAt(i));
			}
		}
		int[] l_result=new int[l_sb.length()/2];
		for (int i=0;i<l_result.length;i++){
			// Values stay in 0 to 255, unlike the byte variant.
			l_result[i]=Integer.parseInt(l_sb.substring(i*2, i*2+2), 16);
		}
		return l_result;
	}
	

	/**
	 * Function to convert the given bytes array to a string containing hex decimal digits
	 * @param bytes
	 * @param iOffset
	 * @param iCount
	 * @return String containing hex decimal digits
	 */
	public static String byteArrayToHexString(byte bytes[], int iOffset, int iCount){
		StringBuffer l_sb=new StringBuffer(bytes.length*3);
		for (int i=0;i<iCount;i++){
			if (l_sb.length()>0){
				l_sb.append(' ');
			}
			// The leading zero pads single digits, and keeping the last two characters trims
			// sign-extended negatives: (byte)0xAB gives "ffffffab", written as AB.
			String l_strHex="0"+Integer.toHexString(bytes[i+iOffset]);
			l_sb.append(l_strHex, l_strHex.length()-2, l_strHex.length());
		}
		return l_sb.toString().toUpperCase();
	}

	/**
	 * Function to convert the given bytes array to a string containing hex decimal digits
	 * @param bytes
	 * @return String containing hex decimal digits
	 */
	public static String byteArrayToHexString(byte bytes[]){
		return byteArrayToHexString(bytes, 0, bytes.length);
	}

	/**
	 * Function to convert the given int array to a string containing hex decimal digits
	 * @param bytes
	 * @return String containing hex decimal digits
	 */
	public static String intArrayToHexString(int bytes[]){
		StringBuffer l_sb=new StringBuffer(bytes.length*3);
		for (int i=0;i<bytes.length;i++){
			if (l_sb.length()>0){
				l_sb.append(' ');
			}
			String l_strHex="0"+Integer.toHexString(bytes[i]);
			l_sb.append(l_strHex, l_strHex.length()-2, l_strHex.length());
		}
		return l_sb.toString().toUpperCase();
	}

}
