package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ILIntType;

// ======================================
/// The type Internal l int type.
final class InternalLIntType extends InternalIntegerNumberType implements ILIntType
// ======================================
{
    /**
     * The bounds span the full long range; the wrapper passes and returns Long for code 5, and
     * code 8 uses the same carrier.
     */
    private static final Long DEFAULT_VALUE = 0L;
    private static final Long MIN_VALUE     = Long.MIN_VALUE;
    private static final Long MAX_VALUE     = Long.MAX_VALUE;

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
