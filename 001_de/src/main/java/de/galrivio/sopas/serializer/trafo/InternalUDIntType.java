package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUDIntType;

// ======================================
/// The type Internal u d int type.
final class InternalUDIntType extends InternalIntegerNumberType implements IUDIntType
// ======================================
{
    /**
     * Held in Long because the maximum 0xffffffff, that is 4294967295, exceeds Integer.MAX_VALUE
     * (2147483647); the wrapper also uses Long for code 8.
     */
    private static final Long DEFAULT_VALUE = 0L;
    private static final Long MIN_VALUE     = 0L;
    private static final Long MAX_VALUE     = 0xffffffffL;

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
