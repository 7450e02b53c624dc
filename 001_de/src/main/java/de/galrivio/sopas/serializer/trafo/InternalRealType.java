package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IRealType;

// ======================================
/// The type Internal real type.
final class InternalRealType extends InternalNumberType implements IRealType
// ======================================
{
    /**
     * Float is the carrier the wrapper uses for code 10, through setFloatValue and getFloatValue.
     */
    private static final Float DEFAULT_VALUE = 0.0f;
    private static final Float MIN_VALUE     = -Float.MAX_VALUE;
    private static final Float MAX_VALUE     = Float.MAX_VALUE;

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
