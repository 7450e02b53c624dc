/*
 * A stateless IBooleanType whose default value is always false, so every instance behaves alike
 * and carries nothing beyond that fixed default.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBooleanType;

// ======================================
/// The type Internal boolean type, used for the BoolX elements of bitsets.
final class InternalBooleanType implements IBooleanType
// ======================================
{
    // ======================================
    /// 
    /// Get default value.
    /// 
    /// @return the default value
    @Override
    public boolean getDefaultValue()
    // ======================================
    {
        return false;
    }

}
