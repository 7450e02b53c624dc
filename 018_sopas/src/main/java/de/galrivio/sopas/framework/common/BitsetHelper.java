package de.galrivio.sopas.framework.common;

/**
 * Static helper class to get and set bits to Java byte array. <br>
 * This array is mapped on XByteDeviceObjects in the device model.
 */
public class BitsetHelper
{

    /**
     * Get means to return bits from a given position.
     * 
     * @param value  The input Java byte array
     * @param pos    The bit position
     * @param width  The width of the bit selection
     * @param signed Determine if bits are interpreted as signed or unsigned
     * @return the value of the bits
     */
    public static long getLong(byte[] value, int pos, int width, boolean signed)
    {
        // Bits are read least significant first, starting at pos. In a signed field the top bit at
        // pos + width - 1 counts as -2^(width-1). Example: width 4, signed, with bits pos+0, pos+1
        // and pos+3 set, gives 3 - 8 = -5.
        long l_result = 0;

        int l_valueBits = width - (signed ? 1 : 0);

        for (int i = 0; i < l_valueBits; i++)
        {
            if (getBool(value, pos + i))
            {
                l_result += (1L << i);
            }
        }

        if (signed && getBool(value, (pos + width - 1)))
        {
            l_result -= (1L << l_valueBits);
        }

        return l_result;
    }

    /**
     * Set means to write some bits back to the input byte array over the given position.
     * 
     * @param value     The input byte array (must have the correct length)
     * @param pos       The bit position
     * @param width     The width in the byte array
     * @param longValue The new value to store
     * @param signed    Determine if bits are interpreted as signed or unsigned
     */
    public static void setLong(byte[] value, int pos, int width, long longValue, boolean signed)
    {
        long l_maxVal;
        long l_minVal;
        if (signed)
        {
            // The range is checked before any bit is written, so an out-of-range value throws
            // ArithmeticException and leaves the array unchanged. Example: width 4 allows -8..7
            // when signed and 0..15 when unsigned.
            l_maxVal = (1L << (width - 1)) - 1;
            l_minVal = -(1L << (width - 1));
        }
        else
        {
            l_maxVal = (1L << width) - 1;
            l_minVal = 0;
        }
        if (longValue < l_minVal || longValue > l_maxVal)
        {
            throw new ArithmeticException();
        }
        int l_valueBits = width - (signed ? 1 : 0);

        for (int i = 0; i < l_valueBits; i++)
        {
            // Only the low value bits are copied. For a negative value, two's complement makes
            // them the bits that getLong adds before subtracting the sign weight. Example: -5
            // stores 011 plus the sign bit.
            setBool(value, pos + i, (longValue & (1L << i)) != 0);
        }

        if (signed)
        {
            setBool(value, pos + width - 1, longValue < 0);
        }
    }

    /**
     * Convenience method to access single bits.
     * @param value The input byte array
     * @param pos   The bit position to read
     * @return      the bit value
     */
    public static boolean getBool(byte[] value, int pos)
    {
        // Bit 0 is the least significant bit of value[0] and bit 8 the least significant bit of
        // value[1]. A position past the array end throws ArrayIndexOutOfBoundsException.
        if (((value[pos / 8]) & (1 << (pos % 8))) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Convenience method to set a single bit at arbitrary position.
     * @param value     The input byte array (in/out)
     * @param pos       The bit position
     * @param bitState  The bit state to store
     */
    public static void setBool(byte[] value, int pos, boolean bitState)
    {
        int l_byteIndex = pos / 8;
        if (bitState)
        {
            // Only the addressed bit changes; the other seven bits of the byte keep their state.
            value[l_byteIndex] |= (1 << (pos % 8));
        }
        else
        {
            value[l_byteIndex] &= ~(1 << (pos % 8));
        }
    }
}
