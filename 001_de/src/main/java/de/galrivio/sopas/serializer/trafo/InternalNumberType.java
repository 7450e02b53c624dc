package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.INumberType;

// ======================================
/// The type Internal number type.
abstract class InternalNumberType implements INumberType
// ======================================
{
    // ======================================
    /// 
    /// Get physical unit.
    /// 
    /// @return the physical unit
    @Override
    public String getPhysicalUnit()
    // ======================================
    {
        // No number descriptor here has a unit: a null unit, a factor of 0 and hasPhysicalUnit
        // false are returned together.
        return null;
    }

    // ======================================
    /// 
    /// Get physical unit factor.
    /// 
    /// @return the physical unit factor
    @Override
    public double getPhysicalUnitFactor()
    // ======================================
    {
        return 0;
    }

    // ======================================
    /// 
    /// Has physical unit boolean.
    /// 
    /// @return the boolean
    @Override
    public boolean hasPhysicalUnit()
    // ======================================
    {
        // The subclasses do not override these, so this holds for every numeric descriptor in this
        // package.
        return false;
    }

}
