package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;

// ======================================
/// The type Internal integer number type.
public abstract class InternalIntegerNumberType extends InternalNumberType implements IIntegerNumberType
// ======================================
{
    // ======================================
    /// 
    /// Get fixed point base.
    /// 
    /// @return the fixed point base
    @Override
    public String getFixedPointBase()
    // ======================================
    {
        // Every integer descriptor here shares this constant base and position 0, because none of
        // the subclasses overrides them.
        return "";
    }

    // ======================================
    /// 
    /// Get fixed point position.
    /// 
    /// @return the fixed point position
    @Override
    public Integer getFixedPointPosition()
    // ======================================
    {
        return 0;
    }
}
