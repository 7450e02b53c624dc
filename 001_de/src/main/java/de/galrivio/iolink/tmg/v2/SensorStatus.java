/*
 * Maps three exact driver status values to named states.
 */
package de.galrivio.iolink.tmg.v2;

public enum SensorStatus
{
    UNKNOWN_STATE(0x00),
    SENSOR_IN_PREOPERATE(0x80),
    SENSOR_IN_OPERATE(0xFF);

    private final int m_nativeValue;

    private SensorStatus(int nativeValue)
    {
        m_nativeValue = nativeValue;
    }

    public int toNative()
    {
        return m_nativeValue;
    }

    /**
     * Linear search over the constants by exact equality, with no bit masking: 0x80 maps to
     * SENSOR_IN_PREOPERATE, but 0x81 throws TmgException.
     */
    public static SensorStatus fromNative(int value) throws TmgException
    {
        for (SensorStatus s : values())
        {
            if (s.toNative() == value)
            {
                return s;
            }
        }

        String l_msg = String.format("Unknown Value from driver: %d is not a supported SensorStatus.", value);
        throw new TmgException(l_msg);
    }
}
