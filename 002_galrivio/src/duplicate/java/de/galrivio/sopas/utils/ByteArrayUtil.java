package de.galrivio.sopas.utils;

/**
 * Some helper functions related to byte[]s
 *
 * Utility class to simplify handling of byte arrays.
 * Some of these functions are available as functions of the
 * ByteBuffer anyways, but are implemented without creating
 * a "useless" ByteBuffer object
 * please note that the provided methods for display always anticipate
 * a sopas|cola conform string if possible
 *
 */
public class ByteArrayUtil {

            /**
             * ASCII blank. Bytes below it are printed in hex, and it is also used as the
             * separator.
             */
            private static final byte BYTE_BLANK = 32;

            /**
             * Empty private constructor
             */
            private ByteArrayUtil() {
                      
            }

            /**
             * Tests if two byte arrays are equal or not
             *
             * @param left the first byte array
             * @param right the second byte array
             * @return If true, the two arrays are equal, otherwise not
             */
            public static boolean testEqual(byte[] left, byte[] right) {

                        // Arrays of different length are never equal, even if one is a prefix of
                        // the other.
                        if (left.length != right.length) {
                                    return false;
                        }
                        return testEqual(left, right, left.length);
            }

            /**
             * Tests if the two leading bytes are equal or not
             *
             * @param left the first byte array
             * @param right the second byte array
             * @param compLength amount of leading bytes to be checked
             * @return If true, the two arrays are equal, otherwise not
             */
            public static boolean testEqual(byte[] left, byte[] right, int compLength) {

                        // A compLength beyond either array gives false even if all existing bytes
                        // match. compLength 0 always gives true.
                        if (left.length < compLength || right.length < compLength) {
                                    return false;
                        }

                        for (int i = 0; i < compLength; i++) {
                                    if (left[i] != right[i]) {
                                                return false;
                                    }
                        }
                        return true;
            }

            /**
             * Creates a simple SOPAS (cola) conform XOR-checksum over a defined
             * chunk of bytes, starting at a certain offset
             *
             * @param chars byte array to be used for checksum calculation
             * @param offset start offset
             * @param length amount of bytes to be included in checksum
             * @return calculated checksum
             */
            public static byte calculateChecksum(byte[] chars, int offset, int length) {

                        byte csRes = 0;

                        for (int i = offset; i < offset + length; ++i) {
                                    // XOR checksum. Byte order does not matter and length 0 gives
                                    // 0. For example, {0x02, 0x03} gives 0x01.
                                    csRes ^= chars[i];
                        }

                        return csRes;
            }

            /**
             * convenience one to calculate Checksum
             *
             * @param chars byte array to be used for checksum calculation
             * @return calculated checksum
             */
            public static byte calculateChecksum(byte[] chars) {
                        return calculateChecksum(chars, 0, chars.length);
            }

            /**
             * convenience function
             * @param chars byte array to convert
             * @return byte array as a defined string
             */
            public static String arrayToString(byte[] chars) {
                        return arrayToString(chars, 0, chars.length, chars.length);
            }

            /**
             * For testing
             *
             * @param chars byte array to convert
             * @param offset offset within the array where to start
             * @param length how many bytes to convert
             * @param maxDisplayLength optional parameter, if the length is larger
             * one could overwrite this identifying the max. amount of bytes to
             * be converted
             * @return byte array as a defined string
             */
            public static String arrayToString(byte[] chars, int offset, int length, int maxDisplayLength) {

                        if (chars == null) {
                                    return null;
                        }
                        StringBuffer tempChars = new StringBuffer();

                        // The header shows the full array length, not the number of bytes
                        // displayed.
                        tempChars.append("[").append(chars.length).append("] {");

                        // maxDisplayLength -1 means no limit. With length 30 and max 20, only 20
                        // bytes are shown, followed by " ... ".
                        int len = (maxDisplayLength == -1) ? length : (length > maxDisplayLength) ? maxDisplayLength : length;

                        for (int i = offset; i < offset + len; i++) {
                                    // Groups are counted by absolute index, not relative to
                                    // offset, so with offset 2 the first double blank comes after
                                    // two bytes.
                                    if (i > 0 && i % 4 == 0) {
                                                tempChars.append((char) BYTE_BLANK).append((char) BYTE_BLANK);
                                    }
                                    // print control characters in hex-code
                                    if (chars[i] < BYTE_BLANK) {
                                                // Bytes from 0x80 up are negative as Java bytes, so
                                                // they also land here. & 0xFF prints (byte) 0xC8 as
                                                // "c8". There is no zero padding, so 0x05 prints as
                                                // "5".
                                                tempChars.append(Integer.toHexString(chars[i] & 0xFF));
                                    } else {
                                                tempChars.append("'").append((char) chars[i]).append("'");
                                    }
                                    tempChars.append((char) BYTE_BLANK);
                        }

                        // drop the trailing blank of the last converted byte
                        if (len > 0) {
                                    // Removes the single blank appended after the last shown byte.
                                    tempChars.deleteCharAt(tempChars.length() - 1);
                        }
                        if (length != len) {
                                    tempChars.append(" ... ");
                        }

                        tempChars.append("}");
                        return tempChars.toString();
            }

            /**
             * This small helper method converts a chunk of a byte buffer into an integer
             *
             * @param sourceBuffer readable ByteBuffer and source of conversion
             * @param offset relative offset within the byte buffer
             * @param length length of conversion - should be 1 to 4
             * @return integer
             */
            public static int arrayToInt(ByteBuffer sourceBuffer, int offset, int length) {
                        int res = 0;

                        for (int i = offset; i < offset + length; i++) {
                                    // getByteAt sign-extends, and the +256 below undoes it. Bytes
                                    // 0x01, 0xFF: res = 1, then 256 - 1 = 255, plus 256 = 511 =
                                    // 0x01FF. A length above 4 drops high bytes. A length of 4
                                    // with the top bit set gives a negative int.
                                    res = (res << 8) + sourceBuffer.getByteAt(i);
                                    if (sourceBuffer.getByteAt(i) < 0) {
                                                res += 256;
                                    }
                        }
                        return res;
            }
}
