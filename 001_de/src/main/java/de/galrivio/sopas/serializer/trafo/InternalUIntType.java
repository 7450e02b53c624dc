package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUIntType;

// ======================================
/// The type Internal u int type.
final class InternalUIntType extends InternalIntegerNumberType implements IUIntType
// ======================================
{
    /**
     * Held in Integer because 0xffff, that is 65535, exceeds Short.MAX_VALUE (32767); the wrapper
     * also uses Integer for code 7.
     */
    private static final Integer DEFAULT_VALUE = 0;
    private static final Integer MIN_VALUE     = 0;
    private static final Integer MAX_VALUE     = 0xffff;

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
