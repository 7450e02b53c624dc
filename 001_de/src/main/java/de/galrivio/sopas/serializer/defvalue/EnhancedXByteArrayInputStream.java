package de.galrivio.sopas.serializer.defvalue;

/**
 * An enhancement of the {@link XByteArrayInputStream} with additional methods
 * for conversion.
 * 
 */
public class EnhancedXByteArrayInputStream extends XByteArrayInputStream {


    /**
     * Read a boolean value from the stream.
     * 
     * @return the next boolean value in the stream!
     */
    public boolean readBool() {
        // read takes a bit count. Here one bit is read, and any non-zero first byte means true.
        if (read(1)[0] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read an unsigned number with the given number of bits.
     * 
     * @param numberOfBits number of bits to read
     * @return unsigned value
     */
    public long readUnsigned(int numberOfBits) {
        byte[] l_bytes = read(numberOfBits);
        return getLong(l_bytes, 0, numberOfBits, false);
    }

    /**
     * Read an signed number with the given number of bits.
     * 
     * @param numberOfBits number of bits to read
     * @return signed value
     */
    public long readSigned(int numberOfBits) {
        byte[] l_bytes = read(numberOfBits);
        return getLong(l_bytes, 0, numberOfBits, true);
    }

    /**
     * Returns an long from a set of given bytes, starting at a specific bit.
     * 
     * @param value
     *        - given byte stream.
     * @param pos
     *        - position to start in bit format.
     * @param width
     *        - value width in number of bits.
     * @param signed
     *        - flag to signed interpretation of value.
     * @return long-Value
     */
    protected static long getLong(byte[] value, int pos, int width, boolean signed) {
        long l_result = 0;

        // For signed values the top bit is the sign and is not summed. Only the lower width-1 bits
        // are.
        int l_valueBits = width - (signed ? 1 : 0);
        for (int i = 0; i < l_valueBits; ++i) {
            if (getBool(value, pos + i)) {
                l_result += 1L << i;
            }
        }

        // This is two's complement: with the sign bit set, 2^(width-1) is subtracted. For example,
        // width 4 with bits 1110 gives 6 - 8 = -2.
        if (signed && getBool(value, pos + width - 1)) { // signed && negative
            long l_tmp = 1L << l_valueBits;
            // With 63 value bits, 1L << 63 is negative as a long. Adding it then subtracts 2^63.
            if (l_tmp < 0) {
                l_result += l_tmp;
            } else {
                l_result -= l_tmp;
            }
        }

        return l_result;
    }

    /**
     * Returns a boolean value from a given number of Bytes, on the specific bit. <br>
     * Only the predefined bits from the stream are interpreted!. <br>
     * value.length * 8 > pos needs to be true!
     * 
     * @param value
     *        - Byte stream.
     * @param pos
     *        - Bit-Position, starting at 0 with LSB.
     * @return value of the addressed bit
     */
    public static boolean getBool(byte[] value, int pos) {
        // Bit 0 is the lowest bit of the last byte, so bytes run most significant first. For
        // example, pos 9 reads bit 1 of value[length-2].
        if ((value[value.length - 1 - pos / 8] & (1 << (pos % 8))) != 0) {
            return true;
        }

        return false;

    }
}
