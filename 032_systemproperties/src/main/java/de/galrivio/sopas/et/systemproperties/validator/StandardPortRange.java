package de.galrivio.sopas.et.systemproperties.validator;

/**
 * Standard Port Ranges.
 */
public enum StandardPortRange
{
    /** Well known ports/System ports */
    SYSTEM_PORTS(0, 1023),
    /** Registered ports/User ports */
    USER_PORTS(1024, 49151),
    /** Dynamic and/or private ports */
    DYNAMIC_PORTS(49152, 65535);

    private final int m_lowerBound;
    private final int m_upperBound;

    /**
     * Both bounds are inclusive. The three ranges are contiguous and together cover 0..65535.
     */
    private StandardPortRange(final int lowerBound, final int upperBound)
    {
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    /**
     * Check if a given port falls in-between this port range.
     * 
     * @param port
     *            port to check
     * @return true if port is in-between the lower and upper bounds
     */
    public boolean contains(final int port)
    {
        if (port < m_lowerBound || port > m_upperBound)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Gives, for example, "USER_PORTS[1024;49151]", which appears in validation messages.
        return String.format("%s[%d;%d]", name(), m_lowerBound, m_upperBound);
    }
}
