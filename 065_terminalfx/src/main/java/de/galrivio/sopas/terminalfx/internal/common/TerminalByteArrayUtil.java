package de.galrivio.sopas.terminalfx.internal.common;

import de.galrivio.sopas.one.toolkit.fx.validation.HexValidationHelper;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Utilities for various forms of data conversion.
 *
 */
public class TerminalByteArrayUtil {

    private static final DataRepresentation DEFAULT_DATA_REPRESENTATION  = DataRepresentation.ASCII;

    /** Array for transforming values into source code non printable letters. */
    private static String[] ms_transformArray = { "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "TAB", "LF", "VT", "FF", "CR", "SO", "SI", "DLE",
                    "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US" };
    private static String ms_delLetter = "DEL";

    /**
     * Turn bitarray into a string of hex-numbers seperated by spaces.
     *
     * @param byteArray
     *            byte array to transform
     * @return a String which is in hexadecimal format, like 01 02 03
     */
    public static String arrayToHexString(byte[] byteArray) {
        if (byteArray != null) {
            StringBuffer strRet = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking maps negative bytes to 0..255, e.g. -1 gives "ff". Every byte is
                // followed by a space, so {1, -1} gives "01 ff ". Empty input gives "".
                String toHexString = Integer.toHexString(byteArray[i] & 0xFF);
                if (toHexString.length() == 1) {
                    strRet.append("0");
                }
                strRet.append(toHexString);
                strRet.append(" ");
            }
            return strRet.toString();
        } else {
            return null;
        }
    }


    public static String arrayToString(byte[] byteArray) {
        // Reads byteArray.length, so a null array throws here.
        return arrayToString(byteArray, DEFAULT_DATA_REPRESENTATION, byteArray.length);
    }

    /**
     * Make a String from a byte array in the given data representation.
     *
     * @param byteArray
     *            a byte array to make a string of.
     *
     * @return The a string of the byte array in the data representation of choice.
     */
    public static String arrayToString(byte[] byteArray, DataRepresentation dataRepresentation) {
        return arrayToString(byteArray, dataRepresentation, byteArray.length);
    }

    /**
     * Make a String from a byte array in the given data representation.
     *
     * @param byteArray
     * @param dataRepresentation
     *
     * @param maxLength
     *            How many of the maximum can be added to the format
     * @return The a string of the byte array in the data representation of choice.
     */
    public static String arrayToString(byte[] byteArray, DataRepresentation dataRepresentation, int maxLength) {
        StringBuffer strRet = new StringBuffer();
        // A maxLength of zero or less gives "". A representation other than HEX or ASCII appends
        // nothing.
        for (int i = 0; i < byteArray.length && i < maxLength; i++) {
            if (dataRepresentation == DataRepresentation.HEX) {
                // Pads 0..15 to two digits, e.g. 10 gives "<0a>". Negative bytes are masked, so -1
                // gives "<ff>".
                if (byteArray[i] < 16 && byteArray[i] >= 0) {
                    strRet.append("<0" + Integer.toHexString(byteArray[i] & 0xFF) + ">");
                } else {
                    strRet.append("<" + Integer.toHexString(byteArray[i] & 0xFF) + ">");
                }
            } else if (dataRepresentation == DataRepresentation.ASCII) {
                // Printable 0x20..0x7E is written as characters and 0x7F as "<DEL>". Negative
                // bytes (0x80..0xFF) are written as hex, such as "<ff>".
                if (byteArray[i] >= ' ' && byteArray[i] < 127) {
                    strRet.append((char) byteArray[i]);
                } else if (byteArray[i] == 0x7F) {
                    strRet.append("<" + ms_delLetter + ">");
                } else if (byteArray[i] < 0) {
                    strRet.append("<" + Integer.toHexString(byteArray[i] & 0xFF) + ">");
                } else {
                    // Only 0..31 reach here, and ms_transformArray has exactly 32 entries indexed
                    // by value, e.g. 13 gives "<CR>".
                    strRet.append("<" + ms_transformArray[byteArray[i]] + ">");
                }
            }
        }
        return strRet.toString();
    }

    /**
     * Convert the given byte array into string, but only printable ASCII characters are added. All non printable chars are skipped.
     *
     * @param byteArray
     * @param ellipsis
     * @param maxLength
     *            the max size of the returned string
     *
     * @return the string representation of the byte array. Only printable ASCII characters are included.
     */
    public static String arrayToStringOnlyPrintable(byte[] byteArray, int maxLength, String ellipsis) {
        StringBuffer strRet = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            if (byteArray[i] >= ' ' && byteArray[i] < 127) {
                strRet.append((char) byteArray[i]);
            }
            // Counts printable characters only and runs after each byte, so a result of exactly
            // maxLength characters still gets the ellipsis.
            if (strRet.length() == maxLength) {
                strRet.append(ellipsis);
                break;
            }
        }
        return strRet.toString();
    }

    /**
     * This method appends one bytearray to another.
     *
     * @param byteArrayFirst
     *            the first byte array
     * @param byteArraySecond
     *            the second one which gets appended to the first one
     *
     * @return a new byte array which contains the content of both byte arrays
     */
    public static byte[] appendByteArray(byte[] byteArrayFirst, byte[] byteArraySecond) {
        // Neither array may be null; the result is always a new array.
        int iNewArrayLength = byteArrayFirst.length + byteArraySecond.length;
        byte[] retByteArray = new byte[iNewArrayLength];
        System.arraycopy(byteArrayFirst, 0, retByteArray, 0, byteArrayFirst.length);
        System.arraycopy(byteArraySecond, 0, retByteArray, byteArrayFirst.length, byteArraySecond.length);
        return retByteArray;
    }

    /**
     * This method appends one String to a byte array.
     *
     * @param byteArray
     *            the byte array to append the String to
     * @param strValue
     *            the String to append to the byte array.
     *
     * @return get a new byte array with string value after byte array.
     */
    public static final byte[] appendStringToByteArray(byte[] byteArray, String strValue) {
        // getBytes uses the platform default charset.
        return appendByteArray(byteArray, strValue.getBytes());
    }

    /**
     * This method converts a string into a byte buffer array. The String is a hex array like 01 03 04. Spaces between two hex number will be ignored.
     * Every single number of a number pair can be in the range of 0..9,A..F,a..f.
     *
     * @param strValue
     *            the string to convert
     *
     * @return return a ByteBuffer object (@see ByterBuffer) with the bytes from the string as binary data.
     */
    public static final ByteBuffer hexStringToByteBuffer(String strValue) {
        ByteBuffer bb = new ByteBuffer();
        // Spaces are removed anywhere, so "0 1" reads as 01.
        String input = strValue.replace(" ", ""); // for now we ignore spaces. --> 01 03 04 should be treated like 010304.
        // Consumes whole pairs only; a trailing odd character is dropped, e.g. "0102 3" gives 01
        // 02.
        for (int i = 0; i + 2 <= input.length(); i = i + 2) {
            char[] chars = input.substring(i, i + 2).toCharArray();
            // Both characters are checked before convToNum, so its -1 never reaches the sum.
            if (!HexValidationHelper.isHexCharacter(chars[0])) { // wrong character --> throw Exception
                throw new IllegalArgumentException(chars[0] + " is not a legal hex character!");
            }
            if (!HexValidationHelper.isHexCharacter(chars[1])) { // wrong character --> throw Exception
                throw new IllegalArgumentException(chars[1] + " is not a legal hex character!");
            }
            // E.g. "ff" gives 255, which the cast stores as -1.
            int i2 = convToNum(chars[0]) * 16 + convToNum(chars[1]);
            bb.append((byte) i2);
        }
        return bb;
    }

    /**
     * This method converts a string into a byte array. The String is a hex array like 01 03 04. Spaces between two hex number will be ignored.
     * Every single number of a number pair can be in the range of 0..9,A..F,a..f.
     *
     * @param strValue
     *            the string to convert
     *
     * @return return a byte array with the bytes from the string as binary data.
     */
    public static final byte[] hexStringToByteArray(String strValue) {
        ByteBuffer bb = hexStringToByteBuffer(strValue);
        byte[] bytes = new byte[bb.getSize()];
        bb.copyInto(bytes, 0, 0, bytes.length);
        return bytes;
    }

    /**
     * Cleans the specified string, removing all symbols that can't be converted into hex bytes.
     *
     * @param str
     *            The string to clean.
     * @return The cleaned string.
     */
    public static String cleanHexString(String str) {
        // Strips the angle brackets that the HEX form of arrayToString emits. "<0a><ff>" becomes
        // "0aff", which hexStringToByteArray accepts.
        Assert.evalAssertion(str != null, "String was null.");
        final String[] charsToDelete = { "<", ">" };
        for (int i = 0; i < charsToDelete.length; i++) {
            str = str.replace(charsToDelete[i], "");
        }
        return str;
    }

    /**
     * Transforms a hex char into number.
     *
     * @param sign
     *            the character to transform
     * @return the transformed number. (number for a..f can be in the range of 10..15) (-1 will be returned for an illegal character)
     */
    private static final int convToNum(char sign) {
        int iRet = -1;
        if (sign >= 'A' && sign <= 'F') {
            iRet = (sign - 'A') + 10;
        } else if (sign >= 'a' && sign <= 'f') {
            iRet = (sign - 'a') + 10;
        } else if (sign >= '0' && sign <= '9') {
            iRet = sign - '0';
        }
        return iRet;
    }
}
