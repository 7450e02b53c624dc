package de.galrivio.sopas.utils;

/**
 * Utility class for Byte Arrays
 * <p>
 *
 */
public class ByteArrayUtil {

    /**
     * The blank character used as separator when printing an array of bytes.
     * Bytes below this value are printed as hex values.
     */
    private final static byte BYTE_BLANK = 0x20;

    /**
     * Empty private constructor to prevent instantiation
     */
    private ByteArrayUtil() {
    }

    /**
     * Tests two byte arrays for equality. The length of both arrays
     * must be the same and each element must have the same value.
     *
     * @param left	A byte array to be compared
     * @param right	Another byte array to be compared
     * @return		true if both arrays are equal
     */
    public static boolean testEqual(byte[] left, byte[] right) {

        // Arrays of different lengths are unequal without looking at their contents.
        if (left.length != right.length)
            return false;

        return testEqual(left, right, left.length);
    }

    /**
     * Tests two byte arrays for equality. The two arrays must have at least
     * 'length' bytes and the first 'length' bytes of both arrays must be the same.
     *
     * @param left	A byte array, should be at least <tt>length</tt> bytes long.
     * @param right	Another byte array, should be at least <tt>length</tt> bytes long.
     * @param length number of bytes to be compared
     * @return		true, if both arrays are equal
     */
    public static boolean testEqual(byte[] left, byte[] right, int length) {

        // An array shorter than length gives false instead of an index exception.
        if ((left.length < length) || (right.length < length))
            return false;

        for (int i = 0; i < length; i++) {

            if (left[i] != right[i])
                return false;
        }

        return true;
    }

    /**
     * XORs all bytes of an array.
     * <p>
     * XOR = exclusive OR
     * 
     * @param data  The array to be XOR'ed
     * @param pos   In this byte array the operation starts
     * @param len   On the byte array on this number of bytes
     * @return      The resulting byte
     */
    public static byte calculateChecksum(byte[] data, int pos, int len) {

        byte l_ret = 0;

        // len 0 gives 0. E.g. bytes 0x01 and 0x03 give 0x02.
        for (int i = pos; i < pos + len; i++) {

            l_ret ^= data[i];
        }

        return l_ret;
    }

    /**
     * XORs all bytes of an array.
     * <p>
     * XOR = exclusive OR
     * 
     * @param data  The array to be XOR'ed
     * @return      The resulting byte
     */
    public static byte calculateChecksum(byte[] data) {

        return calculateChecksum(data, 0, data.length);
    }

    /**
     * Prints an array of bytes as a string. A character at or above the blank
     * is printed with single quotation marks before and after the character.
     * E.g.: ['e']. Other values are printed as a hex value.
     * Between each byte is a blank.
     *
     * @param b     An array to be printed.
     * @return      String object which contains the array.
     */
    public static String arrayToString(byte[] b) {

        return arrayToString(b, 0, b.length, b.length);
    }

    /**
     * Prints an array of bytes as a string. A character at or above the blank
     * is printed with single quotation marks before and after the character.
     * E.g.: ['e']. Other values are printed as a hex value.
     * Between each byte is a blank.
     *
     * @param b              An array to be printed.
     * @param pos            The position of the first byte to print.
     * @param len            The number of bytes to print.
     * @param maxPrintLength Determines how many bytes are printed at most.
     *                       Set to -1 to prevent chopping of the array.
     * @return               An excerpt of the array.
     *                       normal length: {xxx 'x' '\r' 'x' ...}
     */
    public static String arrayToString(byte[] b, int pos, int len, int maxPrintLength) {

        StringBuffer l_ret;
        int l_printLen;

        if (b == null)
            return null;

        l_ret = new StringBuffer();

        // -1 disables the limit. A limit at or above len has no effect.
        if ((maxPrintLength != -1) && (len > maxPrintLength))
            l_printLen = maxPrintLength;
        else
            l_printLen = len;

        l_ret.append("{");
        
        for (int i = pos; i < pos + l_printLen; i++) {

            // The double blank falls every four bytes counted from array index 0, not from pos.
            if ((i > 0) && (i % 4 == 0)) {
                l_ret.append((char) BYTE_BLANK);
                l_ret.append((char) BYTE_BLANK);
            }

            // Bytes are signed, so 0x80..0xFF are negative and also printed as hex. The 0xFF mask
            // prints "ff" instead of "ffffffff".
            if (b[i] < BYTE_BLANK) {
                // Non-printable ASCII character found

                l_ret.append(Integer.toHexString(b[i] & 0xFF));

            } else {

                l_ret.append('\'').append((char) b[i]).append('\'');
            }

            l_ret.append((char) BYTE_BLANK);
        }

        // Only when something was printed, so an empty range gives "{}".
        if (l_printLen > 0) {
            // delete last blank
            l_ret.deleteCharAt(l_ret.length() - 1);
        }

        // Any truncation adds " ... " before the closing brace.
        if (len != l_printLen) {

            // Cutting of the array. add dots
            l_ret.append(" ... ");
        }

        l_ret.append("}");

        return l_ret.toString();
    }
    
    /**
     * Converts an array of bytes to a String made of the decimal byte values.
     * 
     * @param array  An array.
     * @return String representation of bytes.
     */
    public static String arrayToString(ByteBuffer array, int startAt, int length) {

    	StringBuffer l_sb = new StringBuffer();

    	for (int i=0; i<length; i++) {
    		// Signed decimal values with no separator, e.g. bytes 1 and -2 give "1-2".
    		l_sb.append(array.getByteAt(startAt+i));
    	}

    	return l_sb.toString();
    }

    /**
     * Converts an array of bytes to an integer.
     * 
     * @param array  An array.
     * @return Integer representation of bytes.
     */
    public static int arrayToInt(ByteBuffer array, int startAt, int length) {
    	// Keeps only the low 32 bits, so bytes beyond the last four drop the high part.
    	return (int) arrayToLong(array, startAt, length);
    }

    /**
     * Converts an array of bytes to an long.
     * 
     * @param array  An array.
     * @return Long representation of bytes.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BIT_ADD_OF_SIGNED_BYTE")
    public static long arrayToLong(ByteBuffer array, int startAt, int length) {
    	long l_ret = 0;
    	for (int i=startAt; i<startAt+length; i++) {
    		// Big-endian: first byte most significant. Adding 256 makes negative bytes unsigned,
    		// e.g. 0x01 0xFF gives 256 - 1 + 256 = 511.
    		l_ret<<=8;
    		l_ret+=array.getByteAt(i);
    		if (array.getByteAt(i)<0) {
    			l_ret+=256;
    		}
    	}
    	return l_ret;
    }

    /**
     * Converts a long to an array of bytes 
     * @param value A long
     * @param length The number of bytes to produce
     * @return An array of bytes representing the value
     */
    public static ByteBuffer longToArray(long value, int length) {
    	return longToArray(new ByteBuffer(), value, length);
    }
    
    /**
     * Converts a long to an array of bytes and appends them to <code>dst</code>
     * @param dst The buffer to append to
     * @param value A long
     * @param length The number of bytes to produce
     * @return The destination buffer
     */
    public static ByteBuffer longToArray(ByteBuffer dst, long value, int length) {
    	// Most significant byte first, e.g. 0x1234 with length 2 gives 0x12, 0x34. A smaller
    	// length drops the high bytes.
    	for (int i=length-1; i>=0; i--) {
    		dst.append((byte) (value>>(8*i)));
    	}
    	return dst;
    }
    
    
    /**
     * Returns a clone of an array
     * 
     * @param array The array to copy
     * @return A copy of the array
     */
    public static final byte[] cloneArray(byte[] array) {
    	
    	byte l_ret[] = new byte[array.length];
    	System.arraycopy(array, 0, l_ret, 0, l_ret.length);
    	
    	return l_ret;
    }
}
