package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ISIntType;

// ======================================
/// The type Internal s int type.
final class InternalSIntType extends InternalIntegerNumberType implements ISIntType
// ======================================
{
    /**
     * Byte spans −128 to 127; the wrapper passes and returns Byte with this descriptor for code 2.
     */
    private static final Byte DEFAULT_VALUE = (byte) 0;
    private static final Byte MIN_VALUE     = Byte.MIN_VALUE;
    private static final Byte MAX_VALUE     = Byte.MAX_VALUE;

    // ======================================
    /// 
    /// Get default value.
    /// 
    /// @return the default value
    @Override
    public Number getDefaultValue()
    // ======================================
    {
        return DEFAULT_VALUE;
    }

    // ======================================
    /// 
    /// Get max value.
    /// 
    /// @return the max value
    @Override
    public Number getMaxValue()
    // ======================================
    {
        return MAX_VALUE;
    }

    // ======================================
    /// 
    /// Get min value.
    /// 
    /// @return the min value
    @Override
    public Number getMinValue()
    // ======================================
    {
        return MIN_VALUE;
    }

    // ======================================
    /// 
    /// Get name.
    /// 
    /// @return the name
    public String getName()
    // ======================================
    {
        // Always null; no name is attached to these shared descriptors.
        return null;
    }
}
