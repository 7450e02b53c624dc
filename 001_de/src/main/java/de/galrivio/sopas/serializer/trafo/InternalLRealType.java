package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.ILRealType;

// ======================================
/// The type Internal l real type.
final class InternalLRealType extends InternalNumberType implements ILRealType
// ======================================
{
    /**
     * Double is the carrier the wrapper uses for code 11, through setDoubleValue and
     * getDoubleValue.
     */
    private static final Double DEFAULT_VALUE = 0.0;
    private static final Double MIN_VALUE     = -Double.MAX_VALUE;
    private static final Double MAX_VALUE     = Double.MAX_VALUE;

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
