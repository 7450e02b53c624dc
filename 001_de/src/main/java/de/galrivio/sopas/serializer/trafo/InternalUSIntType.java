package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IUSIntType;

// ======================================
/// The type Internal u s int type.
final class InternalUSIntType extends InternalIntegerNumberType implements IUSIntType
// ======================================
{
    /**
     * Held in Short because 0xff, that is 255, exceeds Byte.MAX_VALUE (127); the wrapper also uses
     * Short for code 6.
     */
    private static final Short DEFAULT_VALUE = (short) 0;
    private static final Short MIN_VALUE     = (short) 0x00;
    private static final Short MAX_VALUE     = (short) 0xff;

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
