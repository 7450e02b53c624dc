package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IIntType;

// ======================================
/// The type Internal int type.
final class InternalIntType extends InternalIntegerNumberType implements IIntType
// ======================================
{
    /**
     * The bounds span the full short range, −32768 to 32767; for code 3 the wrapper also passes
     * and returns Short.
     */
    private static final Short DEFAULT_VALUE = (short) 0;
    private static final Short MIN_VALUE     = Short.MIN_VALUE;
    private static final Short MAX_VALUE     = Short.MAX_VALUE;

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
