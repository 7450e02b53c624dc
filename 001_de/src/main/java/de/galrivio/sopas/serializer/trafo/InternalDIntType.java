package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IDIntType;

// ======================================
/// The type Internal d int type.
final class InternalDIntType extends InternalIntegerNumberType implements IDIntType
// ======================================
{
    /**
     * Values are boxed as Integer, matching the Integer that the wrapper passes to setIntValue and
     * reads from getIntValue for code 4.
     */
    private static final Integer DEFAULT_VALUE = 0;
    private static final Integer MIN_VALUE     = Integer.MIN_VALUE;
    private static final Integer MAX_VALUE     = Integer.MAX_VALUE;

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
