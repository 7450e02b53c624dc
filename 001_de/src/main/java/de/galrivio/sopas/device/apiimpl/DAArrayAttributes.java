/*
 * Immutable holder for three array attributes (a maximum length, a fixed-length flag and a default
 * length) that are read back through the IDAArrayAttributes getters.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAArrayAttributes;

public final class DAArrayAttributes implements IDAArrayAttributes
{

    private final int m_maxLength;
    private final boolean m_fixedLength;
    private final int m_defaultLength;
    
    /**
     * Stores the values exactly as given, with no check that defaultLength fits maxLength or
     * agrees with fixedLength.
     */
    public DAArrayAttributes(int maxLength, boolean fixedLength, int defaultLength)
    {
        super();
        
        this.m_maxLength = maxLength;
        this.m_fixedLength = fixedLength;
        this.m_defaultLength = defaultLength;
        
    }

    public int getMaxLength()
    {
        return this.m_maxLength;
    }

    public boolean isFixedLength()
    {
        return this.m_fixedLength;
    }

    public int getDefaultLength()
    {
        return this.m_defaultLength;
    }

}
