package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.math.BigInteger;

// ======================================
/// The type Internal u l int type.
final class InternalULIntType extends InternalIntegerNumberType implements IULIntType
// ======================================
{
    /**
     * BigInteger is the carrier, and the default equals the minimum; the wrapper passes and
     * returns BigInteger with this descriptor for code 9.
     */
    private static final BigInteger DEFAULT_VALUE = ULINT_MIN_VALUE;
    private static final BigInteger MIN_VALUE     = ULINT_MIN_VALUE;
    private static final BigInteger MAX_VALUE     = ULINT_MAX_VALUE;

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
        return null;
    }

}
